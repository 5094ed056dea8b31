/*
 * The three kinds of catalog entry a playlist yields: live channels, movies and series.
 */
package com.brivenix.app.domain

enum class Kind { LIVE, MOVIE, SERIES }

/*
 * Lists the startup steps DEVICE, PLAYLIST and ACCOUNT.
 */
package com.brivenix.app.domain

enum class NovaStartupStep { DEVICE, PLAYLIST, ACCOUNT }

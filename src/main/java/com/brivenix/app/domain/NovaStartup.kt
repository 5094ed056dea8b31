/*
 * Enumerates the startup states CHECKING, READY and LOGIN.
 */
package com.brivenix.app.domain

enum class NovaStartup { CHECKING, READY, LOGIN }

/*
 * Outcome of one startup check; the runner retries only on RETRY.
 */
package com.brivenix.app.domain

enum class NovaStartupCheck { READY, SETUP, RETRY }

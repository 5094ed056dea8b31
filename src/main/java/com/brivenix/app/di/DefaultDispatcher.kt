package com.brivenix.app.di

import javax.inject.Qualifier

/**
 * A **CPU-bound** munkára szánt `Dispatchers.Default` dispatcher minősítője.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class DefaultDispatcher

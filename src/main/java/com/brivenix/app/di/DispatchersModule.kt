/*
 * Supplies Dispatchers.Default wherever a CoroutineDispatcher carrying the DefaultDispatcher
 * qualifier is injected.
 */
package com.brivenix.app.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

@Module
@InstallIn(SingletonComponent::class)
internal object DispatchersModule {
    /**
     * Not scoped, yet every call returns the same shared Default dispatcher.
     */
    @Provides
    @DefaultDispatcher
    fun provideDefaultDispatcher(): CoroutineDispatcher = Dispatchers.Default
}

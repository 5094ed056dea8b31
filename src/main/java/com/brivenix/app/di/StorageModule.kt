/*
 * Provides singleton device-MAC access and the NovaVault instance for the whole application.
 */
package com.brivenix.app.di

import android.content.Context
import com.brivenix.app.data.DeviceMacAddress
import com.brivenix.app.data.NovaVault
import com.brivenix.app.domain.DeviceMacProvider
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
internal object StorageModule {
    /**
     * Re-exposes the injected DeviceMacAddress under the DeviceMacProvider interface.
     */
    @Provides
    @Singleton
    fun provideDeviceMac(reader: DeviceMacAddress): DeviceMacProvider = reader

    /**
     * Built from the application context, so the single vault holds no Activity.
     */
    @Provides
    @Singleton
    fun provideNovaVault(
        @ApplicationContext context: Context,
    ): NovaVault = NovaVault(context)
}

/*
 * Tells Hilt that every request for DeviceRepository in the singleton component is served by
 * NovaRepository.
 */
package com.brivenix.app.di

import com.brivenix.app.data.DeviceRepository
import com.brivenix.app.data.NovaRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class DeviceModule {
    @Binds
    abstract fun bindDeviceRepository(impl: NovaRepository): DeviceRepository
}

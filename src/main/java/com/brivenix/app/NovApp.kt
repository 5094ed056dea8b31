/*
 * Application class annotated for Hilt, which generates the app's dependency-injection container.
 * Without Hilt's Gradle plugin the long form names the base class and extends the generated one.
 */
package com.brivenix.app

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class NovApp : Hilt_NovApp()

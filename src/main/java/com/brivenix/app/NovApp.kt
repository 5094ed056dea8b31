/*
 * Application class annotated for Hilt, which generates the app's dependency-injection container.
 */
package com.brivenix.app

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class NovApp : Application()

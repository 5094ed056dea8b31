package com.brivenix.app.ui.settings

import android.app.Activity

/**
 * Predicate object that accepts a value only when it is an Activity.
 */
private object ActivityFilter : Function1<Any?, Boolean> {
    override fun invoke(value: Any?): Boolean = value is Activity
}

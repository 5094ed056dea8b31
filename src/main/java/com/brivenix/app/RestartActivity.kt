/*
 * Relaunches the app in a fresh process. Profiles.restart starts it in its own process (":restart",
 * see the manifest) with the launch intent as "next" and the old process id as "pid": it ends the
 * old process, starts "next" and then ends itself.
 */
package com.brivenix.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Process

class RestartActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pid = intent.getIntExtra("pid", -1)
        // The old process is ended first, so the new start can't reach its singletons.
        if (pid > 0 && pid != Process.myPid()) Process.killProcess(pid)
        @Suppress("DEPRECATION")
        val next = intent.getParcelableExtra<Intent>("next")
        if (next != null) startActivity(next)
        finish()
        Process.killProcess(Process.myPid())
    }
}

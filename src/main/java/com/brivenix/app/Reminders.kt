/*
 * Reminders of programmes, kept in the unscoped prefs file novaiptv_remind as a JSON list together
 * with the lead time, and mirrored into Compose state. init loads them once and drops stale ones;
 * toggle adds or removes one, markDone removes one that has been shown. pending gives those due at
 * a time in seconds (the open app polls it and shows a card). schedule arms an alarm for the next
 * one: when it goes off while the app is in the background, each due reminder becomes a
 * notification whose tap opens MainActivity on that channel, and is marked done.
 */
package com.brivenix.app

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import androidx.core.app.NotificationCompat
import com.brivenix.app.data.hhmm
import com.brivenix.app.domain.Reminder
import com.brivenix.app.domain.ReminderLogic
import com.brivenix.app.i18n.Lang
import org.json.JSONArray
import org.json.JSONObject

object Reminders {
    private const val PREFS = "novaiptv_remind"
    private const val CHANNEL = "reminders"
    private const val EXTRA = "novaiptv_remind_ch"

    val list = mutableStateListOf<Reminder>()
    var leadMin by mutableIntStateOf(5); private set

    @Volatile private var foreground = false
    private var appCtx: Context? = null
    private var inited = false
    private val alarm = AlarmManager.OnAlarmListener { appCtx?.let { fire(it) } }

    fun init(c: Context) {
        appCtx = c.applicationContext
        if (inited) return
        inited = true
        val p = c.applicationContext.getSharedPreferences(PREFS, 0)
        leadMin = p.getInt("lead", 5)
        val now = System.currentTimeMillis() / 1000
        val a = runCatching { JSONArray(p.getString("list", "[]")) }.getOrDefault(JSONArray())
        list.clear()
        for (i in 0 until a.length()) {
            val o = a.optJSONObject(i) ?: continue
            val r = Reminder(o.optString("ch"), o.optString("cht"), o.optString("t"), o.optLong("s"))
            if (r.chId.isNotEmpty() && !ReminderLogic.stale(r.start, now)) list.add(r)
        }
    }

    fun setLead(c: Context, min: Int) {
        init(c)
        leadMin = min
        save(c)
        schedule(c)
    }

    /** Adds [r], or removes it when a reminder for the same channel and start is set. */
    fun toggle(c: Context, r: Reminder) {
        init(c)
        val had = list.removeAll { it.chId == r.chId && it.start == r.start }
        if (!had) list.add(r)
        save(c)
        schedule(c)
    }

    fun markDone(c: Context, r: Reminder) {
        init(c)
        list.removeAll { it.chId == r.chId && it.start == r.start }
        save(c)
        schedule(c)
    }

    /** The reminders due at [now] (epoch seconds), earliest start first. */
    fun pending(now: Long): List<Reminder> =
        list.filter { ReminderLogic.due(it.start, leadMin, now) }.sortedBy { it.start }

    fun setForeground(on: Boolean) {
        foreground = on
        // Leaving the app hands reminders that are due now over to notifications.
        if (!on) appCtx?.let { schedule(it) }
    }

    /**
     * Arms the alarm for the earliest reminder still to come, or cancels it when none is left. In
     * the background a reminder due already counts too, so it goes off at once.
     */
    fun schedule(c: Context) {
        init(c)
        val am = c.applicationContext.getSystemService(AlarmManager::class.java) ?: return
        am.cancel(alarm)
        val now = System.currentTimeMillis() / 1000
        val next = list.filter { !ReminderLogic.stale(it.start, now) }
            .filter { !foreground || !ReminderLogic.due(it.start, leadMin, now) }
            .minOfOrNull { ReminderLogic.fireAt(it.start, leadMin) } ?: return
        val at = maxOf(next * 1000, System.currentTimeMillis() + 1000)
        val h = Handler(Looper.getMainLooper())
        // The alarm calls back into this process; should an exact one be refused, the system may
        // shift the inexact one by a few minutes.
        runCatching { am.setExact(AlarmManager.RTC_WAKEUP, at, CHANNEL, alarm, h) }
            .onFailure { runCatching { am.set(AlarmManager.RTC_WAKEUP, at, CHANNEL, alarm, h) } }
    }

    private fun fire(c: Context) {
        // In the foreground the app's own poll shows the card.
        if (!foreground) {
            pending(System.currentTimeMillis() / 1000).forEach { r ->
                notify(c, r)
                list.removeAll { it.chId == r.chId && it.start == r.start }
            }
        }
        // A reminder that the open app didn't show in time is dropped.
        list.removeAll { ReminderLogic.stale(it.start, System.currentTimeMillis() / 1000) }
        save(c)
        schedule(c)
    }

    private fun notify(c: Context, r: Reminder) {
        val nm = c.getSystemService(NotificationManager::class.java) ?: return
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(
                NotificationChannel(CHANNEL, Lang.tr("Erinnerungen"), NotificationManager.IMPORTANCE_HIGH))
        }
        // Named by class name, so reminders don't need the activity's class at compile time.
        val open = Intent().setClassName(c, "com.brivenix.app.MainActivity")
            .putExtra(EXTRA, r.chId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pi = PendingIntent.getActivity(c, (r.chId + r.start).hashCode(), open,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val n = NotificationCompat.Builder(c, CHANNEL)
            .setSmallIcon(R.drawable.nova_mark)
            .setContentTitle(r.title)
            .setContentText("${hhmm(r.start)}  ·  ${r.chTitle}")
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pi)
            .setAutoCancel(true)
            .build()
        // Without the notification permission (Android 13 and later) posting is refused.
        runCatching { nm.notify((r.chId + r.start).hashCode(), n) }
    }

    private fun save(c: Context) {
        val a = JSONArray()
        list.forEach {
            a.put(JSONObject().put("ch", it.chId).put("cht", it.chTitle).put("t", it.title).put("s", it.start))
        }
        c.applicationContext.getSharedPreferences(PREFS, 0).edit()
            .putString("list", a.toString()).putInt("lead", leadMin).apply()
    }
}

/*
 * Queues alarms addressed to this diver and shows only the highest-ranked one in a blinking
 * banner. addAlarm redraws the banner only when the new alarm takes first place. Tapping the
 * banner removes that alarm, broadcasts an acknowledgement if one was requested, and then shows
 * the next alarm or hides the banner. Views are looked up on each access, so the activity layout
 * must contain alarm, alarm_blink and alarm_text.
 */
package com.galbetro.navigator

import android.content.Intent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.TextView
import java.util.TreeSet
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.textColorResource

class UWISAlarmManager(private val activity: MainActivity) {

    /**
     * Ordered by UWISAlarm.compareTo, so first() is the alarm on display.
     */
    private val alarms = TreeSet<UWISAlarm>()
    /**
     * While null, addAlarm rejects every alarm.
     */
    var selfId: Int? = null

    private val alarmView: FrameLayout get() = activity.findViewById<FrameLayout>(R.id.alarm) as FrameLayout
    private val alarmBlink: FrameLayout get() = activity.findViewById<FrameLayout>(R.id.alarm_blink) as FrameLayout
    private val alarmText: TextView get() = activity.findViewById<TextView>(R.id.alarm_text) as TextView

    fun addAlarm(newAlarm: UWISAlarm): Boolean {
        // Returns false only for a rejected alarm; true means it was queued, even if the display
        // did not change.
        val notForThisDiver = selfId == null
                || newAlarm.diverId != selfId
        if (notForThisDiver) {
            return false
        }
        var top: UWISAlarm? = null
        if (!alarms.isEmpty()) {
            top = alarms.first()
        }
        alarms.add(newAlarm)
        val newTop = alarms.first()
        if (newTop == null) {
            return true
        }
        // An alarm ranked below the current top is queued silently, so the running blink is not
        // restarted.
        if (newTop == top) {
            return true
        }
        showAlarm(newTop)
        return true
    }

    private fun showAlarm(alarm: UWISAlarm) {
        alarmBlink.backgroundColorResource = getBackgroundColor(alarm)

        alarmText.textColorResource = R.color.iceWhite

        alarmBlink.setAnimation(getBlinkPattern(alarm))

        alarmText.text = alarm.aliasDescription
        alarmView.visibility = View.VISIBLE

        // Each call to showAlarm registers the listener again; hideAlarm clears it.
        alarmView.setOnClickListener { popAlarm() }
    }

    private fun hideAlarm() {
        alarmView.setOnClickListener(null)
        alarmView.visibility = View.GONE
    }

    private fun sendAck(alarm: UWISAlarm) {
        val intent = Intent()
        intent.action = activity.getString(R.string.action_alarm_ack)
        intent.putExtra("alarmId", alarm.alarmId)
        activity.sendBroadcast(intent)
    }

    private fun popAlarm() {
        // pollFirst returns null when the set is empty.
        val top = alarms.pollFirst()
        if (top != null && top.ackRequested) {
            sendAck(top)
        }
        if (!alarms.isEmpty()) {
            showAlarm(alarms.first())
        } else {
            hideAlarm()
        }
    }

    private fun getBackgroundColor(alarm: UWISAlarm) =
        when(alarm.priorityRating) {
            UWISAlarm.UWISAlarmPriority.DANGER, UWISAlarm.UWISAlarmPriority.SOS -> R.color.uwisAlarmRed
            else -> R.color.uwisAlarmYellow
        }

    private fun getBlinkPattern(alarm: UWISAlarm): Animation {
        val blinks = alarm.blinks
        // end time of each on/off phase, measured from the start of the pattern
        val cumBlinks = blinks.fold(intArrayOf()) { acc, b -> acc + ((acc.lastOrNull() ?: 0) + b) }
        val animation = AlphaAnimation(0.0f, 1.0f)
        animation.repeatCount = Animation.INFINITE
        animation.duration = blinks.sum().toLong()
        // Maps the animation fraction to alpha 1 or 0 instead of a fade. With WARNING at fraction
        // 0.5, pos is 625 ms: that is past 250, so the state flips to off, and below 1250, so the
        // result is 0. The light is on for 250 ms and then off for 1000 ms.
        animation.interpolator = fun(it: Float): Float {
            val pos = it * animation.duration
            var on = true
            for(b in cumBlinks)
                if(pos < b) return if (on) 1f else 0f else on = !on
            // Reached only when pos equals the full duration, which counts as off.
            return 0f
        }
        return animation
    }
}

/**
 * Phase lengths in milliseconds, alternating on and off and starting on. DANGER gives three 250 ms
 * flashes, then 3 s dark.
 */
val UWISAlarm.blinks get() =
    when(this.priorityRating) {
        UWISAlarm.UWISAlarmPriority.DANGER -> intArrayOf(250, 250, 250, 250, 250, 3000)
        UWISAlarm.UWISAlarmPriority.WARNING -> intArrayOf(250, 1000)
        UWISAlarm.UWISAlarmPriority.SOS -> intArrayOf(250, 250)
        else -> intArrayOf(250, 3000)
    }

val UWISAlarm.repeats get() =
    when(this.priorityRating) {
        UWISAlarm.UWISAlarmPriority.DANGER -> 6
        UWISAlarm.UWISAlarmPriority.WARNING -> 24
        UWISAlarm.UWISAlarmPriority.SOS -> 500
        else -> 6
    }

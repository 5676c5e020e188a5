package com.galbetro.navigator

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import java.util.TreeSet
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.textColorResource

class UWISAlarmManager(private val activity: MainActivity) {

    /**
     * Kept sorted by UWISAlarm.compareTo, so first() is the most urgent alarm.
     */
    private val alarms = TreeSet<UWISAlarm>()
    var selfId: Int? = null

    private val alarmView: FrameLayout get() = activity.findViewById(R.id.alarm) as FrameLayout
    private val alarmBlink: FrameLayout get() = activity.findViewById(R.id.alarm_blink) as FrameLayout
    private val alarmText: TextView get() = activity.findViewById(R.id.alarm_text) as TextView

    fun addAlarm(newAlarm: UWISAlarm): Boolean {
        // Only alarms for this diver are kept. While selfId is unset, every alarm is rejected and
        // false is returned.
        val alarmayTarget = selfId == null
                || newAlarm.diverId != selfId
        if (alarmayTarget) {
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
        // The view changes only when the new alarm becomes the top one. Otherwise it waits in the
        // set until the alarms ahead of it are dismissed.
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

        // Tapping dismisses the shown alarm.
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
        // Removes the alarm on display and acknowledges it if requested, then shows the next one
        // or hides the view when none remain.
        val top = alarms.pollFirst()
        if (top != null && top.ackRequested) {
            sendAck(top)
        }
        if (!alarms.isEmpty()) {
            showAlarm(alarms.first() as UWISAlarm)
        } else {
            hideAlarm()
        }
    }
}

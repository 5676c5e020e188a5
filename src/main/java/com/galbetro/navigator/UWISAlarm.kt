package com.galbetro.navigator

import android.content.Intent
import java.util.Date

class UWISAlarm(intent: Intent) : Comparable<UWISAlarm> {
    /**
     * Missing extras default to null, -1 or false.
     */
    val date: Date? = intent.getSerializableExtra("date") as Date?
    val alarmId: Int = intent.getIntExtra("alarmId", -1)
    val type: Int = intent.getIntExtra("type", -1)
    val priority: Int = intent.getIntExtra("priority", -1)
    val ackRequested: Boolean = intent.getBooleanExtra("ackRequested", false)
    val name: String? = intent.getStringExtra("name")
    val diverId: Int = intent.getIntExtra("diverId", -1)

    var aliasDescription = ""
    private val arrival = arrivals++

    companion object {
        private var arrivals = 0L
    }

    enum class UWISAlarmPriority {
        SOS,
        DANGER,
        WARNING,
        INFO
    }

    /**
     * A lower priority number sorts first. Within equal priority, the newer date sorts first, and
     * without two different dates the later arrival does.
     */
    override fun compareTo(other: UWISAlarm): Int {
        var value = priority.compareTo(other.priority)
        if (value != 0) {
            return value
        }
        // Never 0 for two alarms, as a TreeSet drops an element that compares as 0.
        value = if (date != null && other.date != null) {
            -date.compareTo(other.date)
        } else {
            0
        }
        return if (value != 0) value else -arrival.compareTo(other.arrival)
    }

    val priorityRating: UWISAlarmPriority
        get() {
            // Number 0 is SOS, 1–2 danger, 3–6 warning, and anything else, including the default
            // -1, is info.
            return when (priority) {
                0 -> UWISAlarmPriority.SOS
                1, 2 -> UWISAlarmPriority.DANGER
                3, 4, 5, 6 -> UWISAlarmPriority.WARNING
                else -> UWISAlarmPriority.INFO
            }
        }

    val isRed: Boolean
        get() {
            val rating = priorityRating
            return (rating == UWISAlarmPriority.SOS
                    || rating == UWISAlarmPriority.DANGER)
        }
}

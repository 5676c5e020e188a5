package com.galbetro.navigator

import android.content.Intent
import java.util.Date

class UWISAlarm(i: Intent) : Comparable<UWISAlarm> {
    /**
     * Missing extras default to null, -1 or false.
     */
    val date: Date? = if (i.getSerializableExtra("date") != null) i.getSerializableExtra("date") as Date else null
    val alarmId: Int = i.getIntExtra("alarmId", -1)
    val type: Int = i.getIntExtra("type", -1)
    val priority: Int = i.getIntExtra("priority", -1)
    val ackRequested: Boolean = i.getBooleanExtra("ackRequested", false)
    val name: String? = i.getStringExtra("name");
    val diverId: Int = i.getIntExtra("diverId", -1);

    var aliasDescription = ""

    enum class UWISAlarmPriority {
        SOS,
        DANGER,
        WARNING,
        INFO
    }

    /**
     * A lower priority number sorts first. Within equal priority, the newer date sorts first.
     */
    override fun compareTo(other: UWISAlarm): Int {
        var value = priority.compareTo(other.priority)
        if (value != 0) {
            return value
        }
        // If either date is missing, equal priorities compare as 0, and a TreeSet treats that as
        // the same element.
        return if (date != null && other.date != null) {
            -date.compareTo(other.date)
        } else {
            0
        }
    }

    val priorityRating: UWISAlarmPriority
        get() {
            // Number 0 is SOS, 1–2 danger, 3–6 warning, and anything else, including the default
            // -1, is info.
            return when (priority) {
                0 -> UWISAlarmPriority.SOS
                1, 2 -> UWISAlarmPriority.DANGER
                3, 4, 5, 6 -> UWISAlarmPriority.WARNING
                else -> return UWISAlarmPriority.INFO
            }
        }

    val isRed: Boolean
        get() {
            val rating = priorityRating
            return (rating == UWISAlarmPriority.SOS
                    || rating == UWISAlarmPriority.DANGER);
        }
}

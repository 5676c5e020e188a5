package com.galbetro.navigator

import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Interpolator

fun UWISAlarm.getBackgroundColor() =
    when(this.priorityRating) {
        UWISAlarm.UWISAlarmPriority.DANGER, UWISAlarm.UWISAlarmPriority.SOS -> R.color.uwisAlarmRed
        else -> R.color.uwisAlarmYellow
    }

fun UWISAlarm.getBlinks() =
    when(this.priorityRating) {
        UWISAlarm.UWISAlarmPriority.DANGER -> intArrayOf(250, 250, 250, 250, 250, 3000)
        UWISAlarm.UWISAlarmPriority.WARNING -> intArrayOf(250, 1000)
        UWISAlarm.UWISAlarmPriority.SOS -> intArrayOf(250, 250)
        else -> intArrayOf(250, 3000)
    }

fun UWISAlarm.getRepeats() =
    when(this.priorityRating) {
        UWISAlarm.UWISAlarmPriority.DANGER -> 6
        UWISAlarm.UWISAlarmPriority.WARNING -> 24
        UWISAlarm.UWISAlarmPriority.SOS -> 500
        else -> 6
    }

fun UWISAlarm.getBlinkPattern(): Animation {
    val blinks = getBlinks()
    // end time of each on/off phase, measured from the start of the pattern
    val cumBlinks = blinks.fold(intArrayOf()) { acc, b -> acc + (acc.lastOrNull() ?: 0) + b }
    val a = AlphaAnimation(0.0f, 1.0f)
    a.repeatCount = Animation.INFINITE
    a.duration = blinks.sum().toLong()
    // Alpha is 1 in even phases and 0 in odd ones, so each pattern opens lit. E.g. WARNING: ends
    // [250, 1250], duration 1250; pos 100 gives 1, pos 600 gives 0.
    a.interpolator = fun(it: Float): Float {
        val pos = it * a.duration
        var on = true
        for(b in cumBlinks)
            if(pos < b) return if (on) 1f else 0f else on = !on
        // Reached only when pos equals the total, at the very end of a cycle.
        return 0f
    }
    return a
}

/*
 * Stopwatch that sums elapsed milliseconds over running intervals and notifies data-binding
 * observers on start, stop and reset.
 */
package com.galbetro.navigator

import android.databinding.BaseObservable
import java.util.Date
import java.util.Locale

class Timer : BaseObservable() {
    /**
     * Setting true records the start time, and setting false adds the time since then to the
     * total.
     */
    var isRunning: Boolean = false
        set(running) {
            field = running
            if (running) {
                started = Date().time
            } else {
                timer += Date().time - started
            }
            notifyChange()
        }
    private var timer = 0L
    private var started = 0L

    val value: Long
        get() = if (isRunning) {
            timer + (Date().time - started)
        } else {
            timer
        }

    init {
        reset()
    }

    /**
     * Leaves isRunning unchanged, so a running timer restarts counting from now.
     */
    fun reset() {
        timer = 0L
        started = Date().time
        notifyChange()
    }

    override fun toString(): String {
        // Example: 125000 ms gives 125 s, which shows as "02:05"; minutes do not roll over into
        // hours.
        val seconds = (value / 1000).toInt()
        val minutes = seconds / 60
        return String.format(Locale.US, "%02d:%02d", minutes, seconds - minutes * 60)
    }
}

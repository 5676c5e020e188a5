/*
 * Holds an observable drift with a speed and a direction, where NaN means the value is unset.
 * Every assignment notifies bound views. Both values start unset.
 */
package com.galbetro.navigator

import android.databinding.BaseObservable
import java.util.Locale

class Drift : BaseObservable() {

    /**
     * Drift counts as enabled only when both values are set.
     */
    val isEnabled: Boolean get() = hasSpeed && hasDirection

    var speed = 0.0
        set(value) {
            field = value
            notifyChange()
        }

    private val hasSpeed: Boolean get() = !speed.isNaN()

    var direction = 0.0
        set(value) {
            field = value
            notifyChange()
        }

    private val hasDirection: Boolean get() = !direction.isNaN()

    /**
     * Each assignment sends its own change notification, so a reset produces two.
     */
    fun reset() {
        direction = Double.NaN
        speed = Double.NaN
    }

    /**
     * Overrides the 0.0 initializers, so a new Drift starts with both values unset.
     */
    init {
        reset()
    }

    /**
     * Unset parts show as a dash, and Locale.US keeps the decimal point a dot: speed 0.5 with
     * direction 270.0 gives "0.5 kn @ 270°", and with the direction unset it gives "0.5 kn @ —".
     */
    override fun toString() =
        (if (hasSpeed) {
            "%.1f kn".format(Locale.US, speed)
        } else {
            "—"
        }) + " @ " + (if (hasDirection) {
            "%.0f°".format(Locale.US, direction)
        } else {
            "—"
        })
}

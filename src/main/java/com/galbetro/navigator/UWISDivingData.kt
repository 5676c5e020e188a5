package com.galbetro.navigator

import android.content.Intent
import android.os.Build

import java.util.Date

/**
 * Reads the intent's extras on every call; nothing is cached.
 */
class UWISDivingData(private val intent: Intent) {

    enum class UWISDivingDataType {
        SELF_GROUND, // main diver (the one on the board)
        SELF, // main diver (any diver who should interact with this device mobile app)
        PAIR, // diver paired to a concrete main diver
        DIVE_MASTER, // you are supervised by this diver
        OTHER_DIVER, // a diver discovered by uWis
        STATIC_MARKER, // marker or a buoy
        DYNAMIC_MARKER, // boat, goggles, hood (bluetooth shutter)
        START, // the initial position of the diving group in meters from main diver
        BUOY,
        OTHER
    }

    /**
     * Codes 0–8 follow enum order. Any other value, including -1 when "type" is absent, becomes
     * OTHER.
     */
    val dataType: UWISDivingDataType get() =
        when(type) {
            0 -> UWISDivingDataType.SELF_GROUND
            1 -> UWISDivingDataType.SELF
            2 -> UWISDivingDataType.PAIR
            3 -> UWISDivingDataType.DIVE_MASTER
            4 -> UWISDivingDataType.OTHER_DIVER
            5 -> UWISDivingDataType.STATIC_MARKER
            6 -> UWISDivingDataType.DYNAMIC_MARKER
            7 -> UWISDivingDataType.START
            8 -> UWISDivingDataType.BUOY
            else -> UWISDivingDataType.OTHER
        }

    val isSelf get() = dataType == UWISDivingDataType.SELF_GROUND || dataType == UWISDivingDataType.SELF

    /**
     * NaN marks a missing coordinate, so both extras must be present.
     */
    val hasValidLocation: Boolean
        get() = !latitude.isNaN() && !longitude.isNaN()

    /**
     * The typed overload exists only from API 33. Both branches yield null when "date" is absent.
     */
    val date: Date? get() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getSerializableExtra("date", Date::class.java)
        else
            @Suppress("DEPRECATION")
            (intent.getSerializableExtra("date") as Date?)
    val latitude get() = intent.getDoubleExtra("latitude", Double.NaN)
    val longitude get() = intent.getDoubleExtra("longitude", Double.NaN)
    val depth get() = intent.getDoubleExtra("depth", Double.NaN)
    /**
     * For int extras -1 means absent; for doubles it is NaN.
     */
    val canisterPressure get() = intent.getIntExtra("canisterPressure", -1)
    val temperature get() = intent.getDoubleExtra("temperature", Double.NaN)
    val name: String? get() = intent.getStringExtra("name")
    val type get() = intent.getIntExtra("type", -1)
    val id get() = intent.getIntExtra("id", -1)
    val group get() = intent.getIntExtra("group", -1)
    val visibility get() = intent.getIntExtra("visibility", -1)

}

/*
 * Parses the intent's "json" extra with Gson into a list of alarm descriptions.
 */
package com.galbetro.navigator

import android.content.Intent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class UWISAlarmDescriptionList(intent: Intent) {
    val gson = Gson()
    val json: String? = intent.getStringExtra("json")
    /**
     * The anonymous TypeToken keeps the generic element type, so Gson builds UWISAlarmDescription
     * objects.
     */
    val listType: Type = object : TypeToken<List<UWISAlarmDescription>>() {}.type
    var alarms: List<UWISAlarmDescription> = gson.fromJson(json, listType)
}

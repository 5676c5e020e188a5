/*
 * Pairs an alarm id with a name and description text.
 */
package com.galbetro.navigator

class UWISAlarmDescription(
        val alarmId: Int,
        val name: String,
        val description: String) {
    val aliasDescription: String get() = "$name : $description"

}

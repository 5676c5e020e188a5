/*
 * Keeps an ordered list of alarm descriptions that is loaded from or saved as CSV with columns
 * alarmId, name, description, replaced in full from a received list, or turned into a name-to-id
 * map.
 */
package com.galbetro.navigator

import java.io.IOException
import java.util.LinkedList

import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVParser
import org.apache.commons.csv.CSVPrinter
import org.apache.commons.csv.CSVRecord

class UWISAlarms : CSVable {
    private val alarms = LinkedList<UWISAlarmDescription>()

    override fun fromCsv(csv: String) {
        val records: List<CSVRecord> = try {
            // On a parse failure the list is left as is; parsed rows are appended, not replacing
            // existing ones.
            CSVParser.parse(csv, CSVFormat.RFC4180.withFirstRecordAsHeader()).records
        } catch (e: IOException) {
            return
        }
        for(r in records) {
            try {
                // A missing column or non-numeric id throws IllegalArgumentException, so only that
                // row is skipped.
                val alarmId = r["alarmId"].toInt()
                val name = r["name"]
                val description = r["description"]
                add(alarmId, name, description)
            } catch (e: IllegalArgumentException) {
                continue
            }
        }
    }

    override fun toCsv(): String? {
        val result = StringBuilder()
        try {
            val printer =
                CSVPrinter(result, CSVFormat.RFC4180.withHeader("alarmId", "name", "description"))
            for (a: UWISAlarmDescription in alarms)
                printer.printRecord(a.alarmId, a.name, a.description)
        } catch (e: IOException) {
            return null
        }
        return result.toString()
    }

    fun add(alarmId:Int, name:String, description:String) {
        alarms.add(UWISAlarmDescription(alarmId, name, description))
    }

    fun getMap(): LinkedHashMap<String, Int> {
        val alarmMap = LinkedHashMap<String, Int>()
        // Alarms sharing an aliasDescription collapse to one key: the later id wins, and the key
        // keeps its first position.
        for(a in alarms) alarmMap[a.aliasDescription]=a.alarmId
        return alarmMap
    }

    fun update(list: UWISAlarmDescriptionList) {
        alarms.clear()
        for(a in list.alarms) alarms.add(a)
    }
}

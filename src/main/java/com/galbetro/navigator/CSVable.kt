/*
 * Converts an object to CSV text and back; toCsv may return null when writing fails.
 */
package com.galbetro.navigator

interface CSVable {

    fun toCsv(): String?

    fun fromCsv(csv: String)

}

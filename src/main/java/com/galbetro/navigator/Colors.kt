/*
 * ARGB color constants; each _TRANSPARENT value keeps the RGB of its opaque pair with a lower
 * alpha byte. Hex literals above Int.MAX_VALUE are Longs in Kotlin, so toInt() keeps their low 32
 * bits as a signed Int.
 */
package com.galbetro.navigator

const val RADIANT_GREEN = 0xFF44D62C.toInt()
const val RADIANT_GREEN_TRANSPARENT = 0x8044D62C.toInt()
const val DEEP_ORANGE = 0xFFFF6900.toInt()
const val DEEP_ORANGE_TRANSPARENT = 0x80FF6900.toInt()
const val WHITE = 0xFFFFFFFF.toInt() // Colors are ints in the ARGB-format.
const val BLACK = 0xFF000000.toInt()
const val UWIS_ALARM_YELLOW = 0xFF808000.toInt()
const val UWIS_ALARM_RED = 0xFF800000.toInt()
const val UWIS_VIKING = 0xFF5AC8E0.toInt()
const val UWIS_AMARANTH = 0xFFE91B71.toInt()

@file:JvmName("UWISMarkerManagerKt")

package com.galbetro.navigator

import com.galbetro.navigator.UWISDivingData.UWISDivingDataType

/**
 * Glyph width in pixels for each type. It is shared by all markers and filled on first use by
 * markerWidth.
 */
val markerWidths = mutableMapOf<UWISDivingDataType, Int>()

package com.galbetro.navigator

/**
 * Thrown when the overlay image cannot be loaded, e.g. out of memory.
 */
class RasterOverlayException(message: String) : Exception(message)

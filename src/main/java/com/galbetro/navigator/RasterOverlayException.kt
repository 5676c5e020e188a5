package com.galbetro.navigator

/**
 * Thrown when the overlay image cannot be loaded, e.g. it is not an image or memory runs out.
 */
class RasterOverlayException(message: String) : Exception(message)

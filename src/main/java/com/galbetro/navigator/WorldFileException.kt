/*
 * Exception subclass that carries only a message string.
 */
package com.galbetro.navigator

class WorldFileException(message: String) : Exception(message)

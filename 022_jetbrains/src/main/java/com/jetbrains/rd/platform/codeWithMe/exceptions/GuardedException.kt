/*
 * Roots the guarded exception types on Exception, with a cause that defaults to null.
 */
package com.jetbrains.rd.platform.codeWithMe.exceptions

abstract class GuardedException(e: Throwable? = null) : Exception(e) {
    /**
     * Narrows the nullable inherited message to String, so every concrete subclass must supply
     * text.
     */
    abstract override val message: String
}

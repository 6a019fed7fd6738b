package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * Request with no fields; its type alone carries its meaning.
 */
class RdRefreshRequest : RdRequest() {
    /**
     * All instances are equal since the class holds no state; the constant hash matches that.
     */
    override fun equals(other: Any?) = other?.javaClass == javaClass
    override fun hashCode() = 0
    override fun print(printer: PrettyPrinter) {
        printer.print("RdRefreshRequest ()")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

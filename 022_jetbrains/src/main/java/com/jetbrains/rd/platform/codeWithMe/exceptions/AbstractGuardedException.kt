/*
 * Declares an abstract GuardedException subtype that passes an optional cause straight to its
 * parent.
 */
package com.jetbrains.rd.platform.codeWithMe.exceptions

abstract class AbstractGuardedException(e: Throwable? = null) : GuardedException(e)

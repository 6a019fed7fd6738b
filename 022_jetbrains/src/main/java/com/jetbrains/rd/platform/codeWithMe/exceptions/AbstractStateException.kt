/*
 * Declares another abstract GuardedException base that passes its optional cause to the parent
 * unchanged.
 */
package com.jetbrains.rd.platform.codeWithMe.exceptions

abstract class AbstractStateException(e: Throwable? = null) : GuardedException(e)

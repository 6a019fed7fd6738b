/*
 * Declares an empty singleton object with no members or state.
 */
package com.jetbrains.rd.platform.codeWithMe.coroutines

object SingletonHolder

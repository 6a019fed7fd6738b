// Stand-in for the reactive framework's logging shorthands.
package com.jetbrains.rd.util

import com.intellij.openapi.diagnostic.Logger

fun Logger.error(message: String?, t: Throwable?) = error(message, t)

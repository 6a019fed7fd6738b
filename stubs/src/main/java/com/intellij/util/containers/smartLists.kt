// Stand-in for the host platform's small-list helpers.
package com.intellij.util.containers

/**
 * Gives plain lists, not the platform's SmartList.
 */
inline fun <T, R> Collection<T>.mapSmart(transform: (T) -> R): List<R> = map(transform)

fun <T> List<T>.toMutableSmartList(): MutableList<T> = toMutableList()

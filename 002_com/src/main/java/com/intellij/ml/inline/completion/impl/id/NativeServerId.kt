/*
 * Wraps a Long so server ids get value equality and a type of their own.
 */
package com.intellij.ml.inline.completion.impl.id

data class NativeServerId(val value: Long)

/*
 * Describes a task by name and tag; isSupported takes one to ask whether it is supported.
 */
package com.intellij.fullLine.api

interface TaskIdEx {
    val name: String
    val tag: String
}

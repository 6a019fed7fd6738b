package com.intellij.javascript.debugger

import com.intellij.util.Url
import org.jetbrains.debugger.Script

/** A source of a webpack source map ("webpack:///src/a.js"). */
fun hasWebpackScheme(url: Url): Boolean = url.scheme == "webpack"

/** A one-line script the VM made for an evaluated expression ("vm" URL, one line). */
val Script.isEvaluatedOneLineScript: Boolean get() = url.scheme == "vm" && line == endLine

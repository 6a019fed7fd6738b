// Stand-in for the remote-development UI helpers: the keys of a shortcut set as text, one per key stroke.
package com.jetbrains.rd.ui.util

import com.intellij.openapi.actionSystem.ShortcutSet

val ShortcutSet.stringPresentation: List<String> get() = keyStrokes.map { it.toString().replace("pressed ", "") }

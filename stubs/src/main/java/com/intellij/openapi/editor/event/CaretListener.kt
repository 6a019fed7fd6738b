// Stand-in for the host platform's caret listener: told when a caret moves or its selection changes.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Caret

fun interface CaretListener {
  fun caretPositionChanged(caret: Caret)
}

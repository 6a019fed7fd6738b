// Stand-in for the host platform's place of an inlay inside a line: its offset, and whether it belongs to the text before it.
package com.intellij.codeInsight.hints.declarative

data class InlineInlayPosition(val offset: Int, val relatedToPrevious: Boolean)

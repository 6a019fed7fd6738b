// Stand-in for the host platform's choice of what a highlighter covers: the exact range or its whole lines.
package com.intellij.openapi.editor.markup

enum class HighlighterTargetArea { EXACT_RANGE, LINES_IN_RANGE }

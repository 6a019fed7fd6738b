// Stand-in for the host platform's kinds of problem highlighting.
package com.intellij.codeInspection

enum class ProblemHighlightType { GENERIC_ERROR_OR_WARNING, GENERIC_ERROR, WARNING, WEAK_WARNING, INFORMATION, LIKE_UNUSED_SYMBOL, LIKE_DEPRECATED }

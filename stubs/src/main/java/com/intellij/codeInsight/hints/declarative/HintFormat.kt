// Stand-in for the host platform's look of an inlay hint: its colour kind.
package com.intellij.codeInsight.hints.declarative

data class HintFormat(val colorKind: HintColorKind = HintColorKind.Default)

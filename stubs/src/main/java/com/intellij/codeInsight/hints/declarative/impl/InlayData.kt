// Stand-in for the host platform's collected inlay hint: where it goes and what it shows.
package com.intellij.codeInsight.hints.declarative.impl

import com.intellij.codeInsight.hints.declarative.InlineInlayPosition

data class InlayData(val position: InlineInlayPosition, val text: String)

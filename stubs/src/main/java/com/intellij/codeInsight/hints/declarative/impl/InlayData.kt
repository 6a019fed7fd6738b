// Stand-in for the host platform's collected inlay hint: where it goes, what it shows, who made it.
package com.intellij.codeInsight.hints.declarative.impl

import com.intellij.codeInsight.hints.declarative.HintFormat
import com.intellij.codeInsight.hints.declarative.InlineInlayPosition

data class InlayData(val position: InlineInlayPosition, val text: String, val hintFormat: HintFormat, val providerId: String, val sourceId: String)

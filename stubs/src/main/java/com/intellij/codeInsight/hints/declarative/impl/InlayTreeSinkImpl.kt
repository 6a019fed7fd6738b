// Stand-in for the host platform's inlay sink: gathers the hints of one provider, unless the provider is turned off.
package com.intellij.codeInsight.hints.declarative.impl

import com.intellij.codeInsight.hints.declarative.HintFormat
import com.intellij.codeInsight.hints.declarative.InlayTreeSink
import com.intellij.codeInsight.hints.declarative.InlineInlayPosition
import com.intellij.codeInsight.hints.declarative.PresentationTreeBuilder

/**
 * Keeps only each hint's position and joined text, ignoring the hint format and every constructor
 * argument but providerIsDisabled.
 */
class InlayTreeSinkImpl(
  providerId: String, enabledOptions: Map<String, Boolean>, isInPreview: Boolean,
  private val providerIsDisabled: Boolean, providerClass: Class<*>, sourceId: String,
) : InlayTreeSink {
  private val inlays = ArrayList<InlayData>()

  override fun addPresentation(position: InlineInlayPosition, hintFormat: HintFormat, builder: PresentationTreeBuilder.() -> Unit) {
    if (providerIsDisabled) return
    val shown = StringBuilder()
    object : PresentationTreeBuilder {
      override fun text(text: String) {
        shown.append(text)
      }
    }.builder()
    inlays.add(InlayData(position, shown.toString()))
  }

  fun finish(): List<InlayData> = inlays.toList()
}

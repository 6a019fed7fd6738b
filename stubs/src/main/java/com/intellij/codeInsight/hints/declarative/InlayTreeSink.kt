// Stand-in for the host platform's sink that inlay providers put their hints into.
package com.intellij.codeInsight.hints.declarative

interface InlayTreeSink {
  fun addPresentation(position: InlineInlayPosition, hintFormat: HintFormat = HintFormat(), builder: PresentationTreeBuilder.() -> Unit)
}

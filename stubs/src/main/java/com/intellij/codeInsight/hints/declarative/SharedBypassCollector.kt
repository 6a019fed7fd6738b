// Stand-in for the host platform's inlay collector that is handed each element of the range in turn.
package com.intellij.codeInsight.hints.declarative

import com.intellij.psi.PsiElement

interface SharedBypassCollector {
  fun collectFromElement(element: PsiElement, sink: InlayTreeSink)
}

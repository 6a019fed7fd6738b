/*
 * Collects inline type hints for method chains. For each call that is the qualifier of a further
 * member access, it adds the call's type text right after the call when that access ends on a
 * later line.
 */
package com.intellij.lang.typescript.editing

import com.intellij.codeInsight.hints.declarative.InlayTreeSink
import com.intellij.codeInsight.hints.declarative.InlineInlayPosition
import com.intellij.codeInsight.hints.declarative.SharedBypassCollector
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * The type of each call of a method chain that ends a line, `a.b()` with `.c()` on the next line, for the calls that
 * [isChainCall] accepts.
 */
class TypeScriptDeclarativeMethodChainInlayProvider(private val isChainCall: (JSCallExpression) -> Boolean) {
  fun createCollector(file: PsiFile, editor: Editor): SharedBypassCollector = object : SharedBypassCollector {
    override fun collectFromElement(element: PsiElement, sink: InlayTreeSink) {
      val chain = element.parent as? JSReferenceExpression ?: return
      // The call must be the qualifier of the reference, so in a.b().c the hint goes on a.b().
      // isChainCall can still reject the call.
      if (element !is JSCallExpression || chain.qualifier != element || !isChainCall(element)) return
      val end = element.textRange.endOffset
      // Compares the call's end line with the end line of the whole reference. For a.b() with .c
      // on the next line, the two differ and a hint is added; a.b().c on one line gets none.
      if (editor.document.getLineNumber(end) == editor.document.getLineNumber(chain.textRange.endOffset)) return
      // No hint is added when the type, or its text, cannot be found.
      val type = JSResolveUtil.getExpressionJSType(element)?.getTypeText() ?: return
      // Placed at the call's end, marked as tied to the text before it.
      sink.addPresentation(InlineInlayPosition(end, true)) { text(": $type") }
    }
  }
}

// Stand-in for the host platform's annotation builder: a range (the annotated element by default) and a colour key.
package com.intellij.lang.annotation

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.psi.PsiElement

class AnnotationBuilder internal constructor(private val holder: AnnotationHolder, private val severity: HighlightSeverity,
                                             private val message: String?) {
  private var range = holder.currentElement.textRange
  private var textAttributes: TextAttributesKey? = null

  fun range(element: PsiElement) = apply { range = element.textRange }
  fun textAttributes(key: TextAttributesKey) = apply { textAttributes = key }
  fun create() { holder.annotations += AnnotationHolder.Annotation(severity, message, range, textAttributes) }
}

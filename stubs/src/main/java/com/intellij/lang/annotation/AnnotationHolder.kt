// Stand-in for the host platform's annotation holder: collects the annotations made while one element is annotated.
package com.intellij.lang.annotation

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

open class AnnotationHolder(val currentElement: PsiElement) {
  /** An annotation made: a range, its severity, its message (null when silent) and its colour key. */
  class Annotation(val severity: HighlightSeverity, val message: String?, val range: TextRange, val textAttributes: TextAttributesKey?)

  val annotations = ArrayList<Annotation>()

  fun newAnnotation(severity: HighlightSeverity, message: String): AnnotationBuilder = AnnotationBuilder(this, severity, message)
  fun newSilentAnnotation(severity: HighlightSeverity): AnnotationBuilder = AnnotationBuilder(this, severity, null)
}

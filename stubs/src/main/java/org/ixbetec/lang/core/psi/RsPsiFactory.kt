// Stand-in for the Rust plugin's PSI factory: builds elements from Rust source text.
package org.ixbetec.lang.core.psi

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.impl.source.tree.PsiCommentImpl

class RsPsiFactory(project: Project) {
  /** The doc comment made of the leading `///` or `//!` lines of [text]; null when [text] does not start with one. */
  fun createDocComment(text: String): PsiComment? {
    val docLines = text.lines().takeWhile { it.startsWith("///") || it.startsWith("//!") }
    return if (docLines.isEmpty()) null else PsiCommentImpl(docLines.joinToString("\n"))
  }
}

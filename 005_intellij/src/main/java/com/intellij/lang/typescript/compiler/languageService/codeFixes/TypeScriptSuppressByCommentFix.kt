/*
 * Inserts a @ts-ignore comment line above the line that holds the caret. The comment copies that
 * line's leading spaces and tabs so that it lines up with the code below it.
 */
package com.intellij.lang.typescript.compiler.languageService.codeFixes

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/** Puts "// @ts-ignore" on the line before the element (of [holderClass]) that holds the caret. */
class TypeScriptSuppressByCommentFix(private val holderClass: Class<out PsiElement?>) : IntentionAction {
  override fun getText(): String = "Suppress with @ts-ignore"
  override fun getFamilyName(): String = text
  /**
   * Needs an editor, since the caret decides which line is suppressed.
   */
  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean = editor != null
  override fun startInWriteAction(): Boolean = true

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    val document = editor?.document ?: return
    val line = document.getLineNumber(editor.caretModel.offset)
    val lineStart = document.getLineStartOffset(line)
    // The indent is the run of spaces and tabs at the start of the line, e.g. a tab and two spaces
    // before foo(); a blank line gives its whitespace or nothing.
    val indent = document.charsSequence.subSequence(lineStart, document.getLineEndOffset(line)).takeWhile { it == ' ' || it == '\t' }
    // Inserting at the line start pushes the original line down below the comment.
    document.insertString(lineStart, "$indent// @ts-ignore\n")
  }
}

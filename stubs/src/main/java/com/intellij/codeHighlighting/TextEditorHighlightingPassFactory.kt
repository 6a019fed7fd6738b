// Stand-in for the host platform's factory of highlighting passes (extension point highlightingPassFactory): the daemon
// asks each for a pass for the file of an editor.
package com.intellij.codeHighlighting

import com.intellij.codeInsight.daemon.impl.ProgressableTextEditorHighlightingPass
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

interface TextEditorHighlightingPassFactory {
  fun createHighlightingPass(file: PsiFile, editor: Editor): ProgressableTextEditorHighlightingPass?
}

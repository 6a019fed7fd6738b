package com.intellij.ml.llm.xdebugger.completion

import com.intellij.fullLine.api.PStringEx
import com.intellij.ml.inline.completion.execution.MLCompletionContext
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.context.mainEditor.FileCollector
import com.intellij.ml.llm.completion.cloud.privacy.PString
import com.intellij.ml.llm.completion.cloud.projectFilePath
import com.intellij.ml.llm.context.runtime.collectCurrentVariables
import com.intellij.ml.llm.privacy.PSString
import com.intellij.ml.llm.privacy.extensions.privacySafe
import com.intellij.ml.llm.privacy.isAiIgnoreBlocked
import com.intellij.openapi.application.readAction
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiManager
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.impl.XDebugSessionImpl

/**
 * Completion context for xdebugger evaluation.
 *
 * @property expressionPrefix expression before the cursor
 * @property expressionSuffix expression after the cursor
 * @property filePrefix text before the cursor in containing xdebugger file
 * @property fileSuffix text after the cursor in containing xdebugger file
 * @property filepath path of the containing xdebugger file
 * @property requestSnapshot request snapshot
 * @property visibleVariables current debug session visible variables
 */
data class XDebuggerCloudCompletionContext(
  val expressionPrefix: PStringEx,
  val expressionSuffix: PStringEx,
  val filePrefix: PStringEx,
  val fileSuffix: PStringEx,
  val filepath: PStringEx,
  override val requestSnapshot: CloudCompletionRequest.Snapshot,
  val visibleVariables: PSString?,
) : MLCompletionContext {
  companion object {
    /**
     * Builds the context from the active debug session, not from the request's editor; returns
     * null when there is no session, no current position, the file is blocked from AI use, or it
     * has no PSI file or document.
     */
    suspend fun composeFrom(request: CloudCompletionRequest): XDebuggerCloudCompletionContext? {
      val project = request.project
      val session = XDebuggerManager.getInstance(project).currentSession ?: return null
      val position = session.currentPosition ?: return null
      val virtualFile = position.file

      // Checked before any file text is read, so a blocked file never reaches the context.
      if (isAiIgnoreBlocked(project, virtualFile)) return null

      val psiFile = readAction { PsiManager.getInstance(project).findFile(virtualFile) } ?: return null
      val psiDocument = psiFile.viewProvider.document ?: return null

      // Privacy-safe version of the document text
      val text = psiDocument.privacySafe(project)

      // The file is split at the debugger's current position, not at the caret in the evaluation
      // editor; that caret drives the expression prefix and suffix below.
      val filePrefix = text.getText(TextRange(0, position.offset))
      val fileSuffix = text.getText(TextRange(position.offset, text.getText().length))

      // Expression prefix and suffix come from the evaluation editor text the request points at.
      val (expressionPrefix, expressionSuffix) = FileCollector.PLAIN.collect(request)

      // Variables are collected only for XDebugSessionImpl sessions; any other session type leaves
      // this null.
      val visibleVariables = (session as? XDebugSessionImpl)?.let { collectCurrentVariables(it) }

      return XDebuggerCloudCompletionContext(
        expressionPrefix,
        expressionSuffix,
        PString(filePrefix.unwrap()),
        PString(fileSuffix.unwrap()),
        psiFile.projectFilePath(),
        request.snapshot(),
        visibleVariables,
      )
    }
  }
}

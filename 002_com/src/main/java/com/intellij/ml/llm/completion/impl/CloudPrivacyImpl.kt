/*
 * Adapts the privacy layer to the cloud completion API. Document text, file paths and file
 * contents are read through privacy-safe wrappers, unwrapped, and rewrapped as PString. Exclusion
 * and ignore checks are handed to the privacy utilities. File paths are made relative to the
 * project base before they are wrapped.
 */
package com.intellij.ml.llm.completion.impl

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.fullLine.api.CloudPrivacyAPI
import com.intellij.fullLine.api.PStringEx
import com.intellij.ml.llm.completion.cloud.privacy.CompletionPrivacyUtils
import com.intellij.ml.llm.completion.cloud.privacy.PString
import com.intellij.ml.llm.privacy.PSString
import com.intellij.ml.llm.privacy.isAiIgnoreBlocked
import com.intellij.ml.llm.privacy.extensions.privacySafe
import com.intellij.ml.llm.privacy.fileContentReaders.ContentsRedactor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.annotations.RequiresReadLock

import java.nio.file.Paths

object CloudPrivacyImpl : CloudPrivacyAPI {
  override fun isExcludedViaPrivacy(req: InlineCompletionRequest): Boolean = CompletionPrivacyUtils.isExcludedViaPrivacy(req)

  /**
   * Callers must hold the read lock while the ignore rules for the file are checked.
   */
  @RequiresReadLock
  override fun isIgnored(file: VirtualFile, project: Project): Boolean = project.isAiIgnoreBlocked(file)

  override fun toPString(document: Document, project: Project, range: TextRange): PStringEx = PString(document.privacySafe(project).getText(range).unwrap())

  override fun toPString(file: PsiFile, project: Project): PStringEx = PString(removeProjectBasePath(file.virtualFile.privacySafe.path, project).unwrap())

  override fun toPString(vFile: VirtualFile, project: Project): PStringEx = PString(removeProjectBasePath(vFile.privacySafe.path, project).unwrap())

  override fun toPStringUnsafe(any: Any, project: Project?, range: TextRange?): String? {
    return null
  }

  override fun readVirtualFile(vFile: VirtualFile, project: Project): PStringEx {
    return PString(vFile.privacySafe(project).readText().unwrap())
  }

  /**
   * For base path /work/app and file path /work/app/src/A.kt, the prefix strip gives /src/A.kt and
   * the slash strip gives src/A.kt. With no base path, projectPath is "/", so up to two leading
   * slashes are removed.
   */
  private fun removeProjectBasePath(psString: PSString, project: Project): PSString {
    val projectPath = project.basePath?.let { Paths.get(it).normalize().toString() } ?: "/"
    return psString.removePrefix(projectPath).removePrefix("/")
  }

  override fun privacyMessage(): String = ContentsRedactor.PRIVACY_MESSAGE.unwrap()
}

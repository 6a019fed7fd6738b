// Stand-in for the AI plugin's privacy-checked views of documents and files (see PrivacySafeDocument, PrivacySafeFile).
package com.intellij.ml.llm.privacy.extensions

import com.intellij.ml.llm.privacy.isAiIgnoreBlocked
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

fun Document.privacySafe(project: Project): PrivacySafeDocument =
  PrivacySafeDocument(this, FileDocumentManager.getInstance().getFile(this)?.let { project.isAiIgnoreBlocked(it) } ?: false)

val VirtualFile.privacySafe: PrivacySafeFile get() = PrivacySafeFile(this, false)

fun VirtualFile.privacySafe(project: Project): PrivacySafeFile = PrivacySafeFile(this, project.isAiIgnoreBlocked(this))

package com.intellij.lang.javascript.service

import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile

/**
 * What a service must learn before a command: the modification stamp of each open or unsaved file, and their
 * documents (the open ones and the unsaved ones).
 */
class JSLanguageServiceUpdateContext(
  val timestamps: Map<VirtualFile, Long>,
  val openContents: Map<VirtualFile, Document>,
  val unsavedContents: Map<VirtualFile, Document>,
)

package com.intellij.lang.javascript.service

import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Document

/**
 * Maps offsets of a document as the editor holds it to the text the services were sent. The services get the
 * document's own text here, so an offset maps to itself.
 */
@Service(Service.Level.PROJECT)
class DocumentOffsetsManager {
  /**
   * The document is not read, and an offset past its text comes back unchanged too.
   */
  fun getOriginalOffset(document: Document, offset: Int): Int = offset
}

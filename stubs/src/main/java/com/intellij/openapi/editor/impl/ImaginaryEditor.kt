// Stand-in for the host platform's editor of no window: it holds a project and a document, wraps no lines, and what
// needs a view is not implemented.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.SoftWrapModel
import com.intellij.openapi.editor.ex.SoftWrapModelEx
import com.intellij.openapi.project.Project

abstract class ImaginaryEditor(override val project: Project?, override val document: Document) : Editor,
  com.intellij.openapi.util.UserDataHolder by com.intellij.openapi.util.UserDataHolderBase() {
  override val softWrapModel: SoftWrapModel = object : SoftWrapModelEx {}

  protected fun notImplemented(): UnsupportedOperationException = UnsupportedOperationException("Not implemented in ${javaClass.simpleName}")
}

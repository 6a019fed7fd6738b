package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.fileEditor.impl.EditorComposite
import com.intellij.openapi.fileEditor.impl.EditorCompositeModel
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** A client's composite of [file]: it holds the editors [model] gives (at once, for a model known in advance), until disposed. */
class BackendEditorComposite(file: VirtualFile, model: Flow<EditorCompositeModel>, val project: Project, private val coroutineScope: CoroutineScope) :
  EditorComposite(file) {
  init {
    // UNDISPATCHED starts collecting inside the constructor, so a model that emits at once has its
    // editors added before the constructor returns.
    coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      model.collect { it.fileEditorAndProviderList.forEach { (editor, provider) -> addEditor(editor, provider) } }
    }
  }

  override fun dispose() {
    // Cancelling first stops collection, so no editor is added while the composite is being
    // disposed.
    coroutineScope.cancel()
    super.dispose()
  }
}

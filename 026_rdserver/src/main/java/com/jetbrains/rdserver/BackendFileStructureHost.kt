package com.jetbrains.rdserver

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest

/** The file a client has selected in its editor. */
class SelectedEditor(val project: Project, val file: VirtualFile)

/** What the structure view shows of a file: its PSI, the root of the tree, with the elements at its top level under it. */
class StructureViewData(val psiFile: PsiFile?)

/**
 * Sends the structure of the file in a client's selected editor to its frontend ([frontend]): anew whenever the
 * selection changes or [refreshFlow] emits (the PSI changed); an empty structure when no editor is selected.
 */
class BackendFileStructureHost(private val selectedEditors: Flow<SelectedEditor?>, private val frontend: (List<String>) -> Unit) {
  /**
   * Replay 1, together with the initial emit, lets a collector that starts later still get one
   * refresh, so a first structure is sent without any PSI change.
   */
  val refreshFlow = MutableSharedFlow<Unit>(replay = 1).apply { tryEmit(Unit) }

  /**
   * collectLatest cancels the work for the previous selection as soon as a new one arrives.
   */
  suspend fun bindWithModel() = selectedEditors.collectLatest(SelectedEditorCollector(this)::invoke)

  fun emptyStructureModel(): List<String> = emptyList()

  fun sendStructureModelToFrontend(model: List<String>) = frontend(model)

  /**
   * psiFile is null when the PSI manager finds no file for it.
   */
  fun buildStructureViewData(selectedEditor: SelectedEditor) =
    StructureViewData(PsiManager.getInstance(selectedEditor.project).findFile(selectedEditor.file))

  fun updateStructureOnPsiChanged(viewData: StructureViewData, selectedEditor: SelectedEditor) =
    sendStructureModelToFrontend(viewData.psiFile?.let { listOf(it.name) + it.children.map { child -> child.text } } ?: emptyStructureModel())

  companion object {
    val LOG = logger<BackendFileStructureHost>()
  }
}

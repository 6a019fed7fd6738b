/*
 * Pushes the selected editor's structure to the frontend, or an empty model when no editor is
 * selected.
 */
package com.jetbrains.rdserver

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.collectLatest

class SelectedEditorCollector(private val host: BackendFileStructureHost) {
  suspend fun invoke(selectedEditor: SelectedEditor?) {
    try {
      if (selectedEditor == null) {
        val emptyModel = host.emptyStructureModel()
        host.sendStructureModelToFrontend(emptyModel)
      } else {
        val viewData = host.buildStructureViewData(selectedEditor)
        // collectLatest cancels an unfinished rebuild when a newer refresh signal arrives.
        host.refreshFlow.collectLatest(RefreshStructureCollector(host, viewData, selectedEditor)::invoke)
      }
    } catch (e: CancellationException) {
      throw e
    } catch (t: Throwable) {
      BackendFileStructureHost.LOG.error(t)
    }
  }
}

/*
 * Turns each refresh signal into a structure rebuild for one editor.
 */
package com.jetbrains.rdserver

class RefreshStructureCollector(
  private val host: BackendFileStructureHost,
  private val viewData: StructureViewData,
  private val selectedEditor: SelectedEditor,
) {
  /**
   * The Unit value is ignored; only the emission matters.
   */
  suspend fun invoke(_unit: Unit) {
    host.updateStructureOnPsiChanged(viewData, selectedEditor)
  }
}

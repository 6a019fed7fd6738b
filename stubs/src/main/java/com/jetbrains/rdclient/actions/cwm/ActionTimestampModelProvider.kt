// Stand-in for the remote-development client's providers of what an action is performed on (extension point
// com.jetbrains.rdclient.actionTimestampModelProvider).
package com.jetbrains.rdclient.actions.cwm

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.ActionTimestampModel

interface ActionTimestampModelProvider {
  fun createTimestampModel(actionId: String, dataContext: DataContext): ActionTimestampModel?

  companion object {
    val EP_NAME = ExtensionPointName<ActionTimestampModelProvider>("com.jetbrains.rdclient.actionTimestampModelProvider")

    /** The models the registered providers make for [actionId] performed in [dataContext]. */
    fun createModels(actionId: String, dataContext: DataContext): List<ActionTimestampModel> =
      EP_NAME.extensionList.mapNotNull { it.createTimestampModel(actionId, dataContext) }
  }
}

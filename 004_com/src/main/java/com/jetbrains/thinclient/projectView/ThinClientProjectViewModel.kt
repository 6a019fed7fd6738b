package com.jetbrains.thinclient.projectView

import com.intellij.openapi.actionSystem.ActionGroup
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RdProjectViewNodeData
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

/**
 * A project view pane of the backend: its id, title, order and icon, the children of each node by its id (the roots
 * under [ROOT_ID]) as the backend fills them in, and the requests (paste, delete) the frontend sends it.
 */
class ThinClientProjectViewModel(
  val id: String,
  val name: String,
  val weight: Int,
  val icon: IconModel?,
  val popupActionGroup: ActionGroup,
  val dndEnabled: Boolean,
) {
  /**
   * Keyed by parent node id, with ROOT_ID for the top level; a missing key reads as no children.
   */
  val children = ViewableMap<Int, List<RdProjectViewNodeData>>()
  /**
   * Carries requests such as DndItemsInsideSelf and ThinClientDeleteRequest to whoever listens.
   */
  val requests = Signal<Any>()

  companion object {
    const val ROOT_ID = -1
  }
}

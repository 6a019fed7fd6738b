package com.jetbrains.thinclient.projectView.dnd

import java.awt.datatransfer.Transferable

/** What a drag onto a backend project view carries: nodes of the view itself, or files of the client's machine. */
sealed class ThinClientDndAttachedObject {
  data class ProjectViewItems(val ids: List<Int>) : ThinClientDndAttachedObject()
  /**
   * Not a data class, so two instances compare by identity.
   */
  class LocalFiles(val filesTransferable: Transferable) : ThinClientDndAttachedObject()
}

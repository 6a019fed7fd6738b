package com.jetbrains.rdserver.ui.popup

import com.jetbrains.rd.ide.model.BeAbstractPopup

/** Told when a host popup, shown on the host as it is, is also shown on a client through its [BackendBeAbstractPopup]. */
fun interface BackendBePopupReflectionHandler {
  /**
   * Gets both the backend popup and the model the client shows for it.
   */
  fun reflectedPopupWasShown(popup: BackendBeAbstractPopup, model: BeAbstractPopup)
}

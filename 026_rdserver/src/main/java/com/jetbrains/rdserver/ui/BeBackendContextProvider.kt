package com.jetbrains.rdserver.ui

import com.intellij.openapi.client.ClientAppSession
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.rd.ide.model.BePopupPositionContext
import com.jetbrains.rd.ide.model.BePopupPositionScreenPointContext
import com.jetbrains.ide.model.uiautomation.BePreferredPosition
import java.awt.Dimension

/** Where a client shows a popup or balloon that the backend puts at a point of its own screen. */
object BeBackendContextProvider {
  /** The screen point of [point], for a popup of [size] (the client fits it to its screen). */
  fun getPointContext(session: ClientAppSession, point: RelativePoint, size: Dimension?, preferredPosition: BePreferredPosition? = null): BePopupPositionContext? =
    point.screenPoint.let { BePopupPositionScreenPointContext(it.x, it.y, preferredPosition) }
}

package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.BeComponentPopupContent
import com.jetbrains.rd.ide.model.BePopupContent
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import javax.swing.JComponent

/** What a popup shown on a client holds: its component, made into the content model the client shows, and what runs when it closes. */
abstract class BePopupContentProvider {
  abstract val initialContent: JComponent
  private var runOnClose: Runnable? = null
  /**
   * What setFinalRunnable stored; null means nothing runs on close.
   */
  val finalRunnable: Runnable? get() = runOnClose

  fun setFinalRunnable(finalRunnable: Runnable?) {
    runOnClose = finalRunnable
  }

  /** Lets the content say how the popup is shown. */
  open fun modifySettings(settings: BePopupSettings) {}

  open fun createContent(session: ClientAppSession, lifetime: Lifetime): BePopupContent =
    BeComponentPopupContent(toBeModel(initialContent, TrackOptions(session, BeConversionContext.POPUP), lifetime))
}

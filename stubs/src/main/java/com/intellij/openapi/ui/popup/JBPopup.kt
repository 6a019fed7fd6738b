// Stand-in for the host platform's popup: a Swing component and whether it takes the focus when shown.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.RelativePoint
import java.awt.GraphicsEnvironment
import javax.swing.JComponent
import javax.swing.JWindow

interface JBPopup {
  val content: JComponent
  fun setRequestFocus(requestFocus: Boolean)

  /** Shows the popup where [dataContext]'s component is. */
  fun showInBestPositionFor(dataContext: com.intellij.openapi.actionSystem.DataContext) =
    show(JBPopupFactory.getInstance().guessBestPopupLocation(dataContext))

  /** Whether the popup, when it is disposable, has been disposed. */
  fun isDisposed(): Boolean = this is com.intellij.openapi.Disposable && com.intellij.openapi.util.Disposer.isDisposed(this)

  /** Shows the content in a window at [point] (nothing to show on a headless machine). */
  fun show(point: RelativePoint) {
    if (GraphicsEnvironment.isHeadless()) return
    JWindow().apply { contentPane.add(content); pack(); location = point.screenPoint; isVisible = true }
  }

  /** Shows the content at the component point of [options] (at the origin of the screen without one). */
  fun show(options: PopupShowOptionsBuilder) {
    val point = options.componentPoint?.toRelativePoint() ?: return
    show(point)
  }

  /** Closes the window the content is shown in, if any. */
  fun cancel() {
    (content.topLevelAncestor as? java.awt.Window)?.dispose()
  }
}

// Stand-in for the host platform's balloon in a window of its own next to the point it is shown at.
package com.intellij.ui

import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ui.PositionTracker
import java.awt.Dimension
import java.awt.GraphicsEnvironment
import java.awt.Point
import java.awt.Rectangle
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JLayeredPane
import javax.swing.JWindow

class BalloonImpl(val content: JComponent, val hideOnClickOutside: Boolean) : Balloon {
  private val listeners = CopyOnWriteArrayList<JBPopupListener>()
  private var window: JWindow? = null
  private var title: String? = null
  private var tracker: PositionTracker<Balloon>? = null
  var isShown: Boolean = false
    private set
  private var closed = false

  override fun show(target: RelativePoint, preferredPosition: Balloon.Position) = show(PositionTracker.Static(target), preferredPosition)

  /** Shows the balloon where [tracker] points (no window on a headless machine). */
  override fun show(tracker: PositionTracker<Balloon>, preferredPosition: Balloon.Position) {
    if (isShown || closed) return
    listeners.forEach { it.beforeShown(LightweightWindowEvent(this)) }
    isShown = true
    this.tracker = tracker
    if (GraphicsEnvironment.isHeadless()) return
    window = JWindow().apply { contentPane.add(content); pack(); location = tracker.recalculateLocation(this@BalloonImpl).screenPoint; isVisible = true }
  }

  override fun show(pane: JLayeredPane) = show(RelativePoint(pane, Point(0, 0)), Balloon.Position.above)
  override fun showInCenterOf(component: JComponent) =
    show(RelativePoint(component, Point(component.width / 2, component.height / 2)), Balloon.Position.above)
  override fun getPreferredSize(): Dimension = content.preferredSize
  override fun setBounds(bounds: Rectangle) { window?.bounds = bounds }
  override fun addListener(listener: JBPopupListener) { listeners.add(listener) }
  override fun hide() = hide(false)

  override fun hide(ok: Boolean) {
    if (closed) return
    closed = true
    isShown = false
    window?.dispose()
    listeners.forEach { it.onClosed(LightweightWindowEvent(this, ok)) }
  }

  override fun dispose() = hide(false)
  /**
   * Does nothing in this stub, while the platform's balloon fades in and out when animation is on;
   * here wasFadedIn is simply true once shown.
   */
  override fun setAnimationEnabled(enabled: Boolean) {}
  override fun wasFadedIn(): Boolean = isShown
  override fun wasFadedOut(): Boolean = closed
  override fun isDisposed(): Boolean = closed
  /**
   * The title is only stored in this stub and never drawn, unlike the platform's balloon, which
   * shows it.
   */
  override fun setTitle(title: String?) { this.title = title }
  override fun revalidate() { tracker?.let { revalidate(it) } }
  override fun revalidate(tracker: PositionTracker<Balloon>) {
    window?.apply { pack(); location = tracker.recalculateLocation(this@BalloonImpl).screenPoint }
  }
}

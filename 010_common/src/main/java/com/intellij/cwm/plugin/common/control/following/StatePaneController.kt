/*
 * Shows an overlay pane in the bottom-right corner of a component describing the current follow or
 * full-sync state, and while following or in full sync draws a frame in the lead user's color
 * around it. start binds to the component's root layered pane and, for each state that has a pane,
 * adds that pane, keeps its content in step with the lead, followers or resume-user property, and
 * repositions pane and frame on component move and resize events. Everything added is removed when
 * that state's lifetime ends; the frame lines are also removed when the lead's lifetime ends. The
 * stopped panes resume following or full sync with a user only if that user is still known, while
 * the active panes stop it.
 */
package com.intellij.cwm.plugin.common.control.following

import com.intellij.cwm.plugin.common.control.getBackgroundColor
import com.intellij.cwm.plugin.common.toolbar.startFullSync
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.rd.fill2DRect
import com.intellij.ui.awt.RelativeRectangle
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.JComponent
import javax.swing.JLayeredPane

class StatePaneController(
  val userManager: UserManager,
  val state: IProperty<State>,
  val getTabThickness: () -> Int,
  private val userForResume: IProperty<RdUserModel?>
) {
  private val statePane = Property<StatePane?>(null)
  private val layeredPane = Property<JLayeredPane?>(null)

  /**
   * Resumes only for a user still present in userManager.users; a user who has left in the
   * meantime is ignored.
   */
  private val followingStoppedPane = FollowingStoppedPane { user ->
    if (userManager.users.contains(user)) {
      userManager.startFollowing(user)
    }
  }
  private val fullSyncStoppedPane = FullSyncStoppedPane { user ->
    if (userManager.users.contains(user)) {
      userManager.startFullSync(user)
    }
  }

  /**
   * The passed user is unused; the callback stops whatever following or sync is active.
   */
  private val followingPane = FollowingPane { user ->
    userManager.stopFollowingOrSync()
  }

  private val fullSyncPane = FullSyncPane { user ->
    userManager.stopFollowingOrSync()
  }
  private val followedByPane = FollowedByPane()

  fun start(component: JComponent, lifetime: Lifetime) {
    if (layeredPane.value != UIUtil.getRootPane(component)?.layeredPane) {
      layeredPane.set(UIUtil.getRootPane(component)?.layeredPane)
    }
    state.view(lifetime) { _, st ->
      statePane.set(
        when (st) {
          State.FOLLOWING_STOPPED -> followingStoppedPane
          State.FULL_SYNC_STOPPED -> fullSyncStoppedPane
          State.FULL_SYNC -> fullSyncPane
          State.FOLLOWING -> followingPane
          State.FOLLOWED_BY -> followedByPane
          else -> null
        }
      )
    }

    layeredPane.view(lifetime) { _, paneLayer ->
      if (paneLayer == null) {
        return@view
      }

      // Each state value gets its own lifetime stLt, and the bracket below runs its first block on
      // entry and its second on exit, so a state change swaps one pane for the next; states
      // without a pane return and add nothing.
      state.view(lifetime) { stLt, st ->
        val pane: StatePane = when (st) {
          State.FOLLOWING_STOPPED -> followingStoppedPane
          State.FULL_SYNC_STOPPED -> fullSyncStoppedPane
          State.FULL_SYNC -> fullSyncPane
          State.FOLLOWING -> followingPane
          State.FOLLOWED_BY -> followedByPane
          else -> return@view
        }

        val view = pane.getView()

        // Recomputes both pane and frame positions on move and resize, since both are derived from
        // the component's bounds in layered-pane coordinates.
        val listener = object : ComponentAdapter() {
          override fun componentResized(e: ComponentEvent?) {
            updatePaneBounds(component, paneLayer, view)
            updateBorderBounds(component, paneLayer)
          }

          override fun componentMoved(e: ComponentEvent?) {
            updatePaneBounds(component, paneLayer, view)
            updateBorderBounds(component, paneLayer)
          }
        }
        stLt.bracket({
          // layer numbers handed out to the border lines and the pane
          var layer: Int = 12
          if (st == State.FULL_SYNC || st == State.FOLLOWING) {
            userManager.lead.view(stLt) { lt, lead ->
              if (lead != null) {
                top.background = getBackgroundColor(lead)
                bottom.background = getBackgroundColor(lead)
                left.background = getBackgroundColor(lead)
                right.background = getBackgroundColor(lead)

                // Casting to Any selects the add overload taking an Object constraint, so the Int
                // becomes a layer rather than a child index; the post-increments put top and
                // bottom on 12, left on 13 and right on 14, leaving the counter at 15.
                paneLayer.add(top, layer as Any)
                paneLayer.add(bottom, layer++ as Any)
                paneLayer.add(left, layer++ as Any)
                paneLayer.add(right, layer++ as Any)
                updateBorderBounds(component, paneLayer)

                lt.onTermination {
                  paneLayer.remove(top)
                  paneLayer.remove(bottom)
                  paneLayer.remove(left)
                  paneLayer.remove(right)
                }
              }
            }
          }

          // The pane takes the counter's current value, so its layer depends on how many frame
          // lines were added before it.
          paneLayer.add(view, layer++ as Any)

          when (pane) {
            is FollowingPane -> {
              // Each change refreshes the pane's text and recomputes its bounds, because the
              // position is derived from the pane's preferred size.
              userManager.lead.advise(stLt) {
                pane.setUser(userManager.lead.value)
                updatePaneBounds(component, paneLayer, view)
              }
            }

            is FollowedByPane -> {
              userManager.followers.advise(stLt) {
                pane.setFollowers(userManager.followers)
                updatePaneBounds(component, paneLayer, view)
              }
            }

            is FollowingStoppedPane -> {
              userForResume.advise(stLt) { user ->
                pane.setUser(user)
                updatePaneBounds(component, paneLayer, view)
              }
            }

            is FullSyncStoppedPane -> {
              userForResume.advise(stLt) { user ->
                pane.setUser(user)
                updatePaneBounds(component, paneLayer, view)
              }
            }
          }

          component.addComponentListener(listener)
        }, {
          // Undoes the opening block in reverse: the listener goes first so no further resize
          // events reposition a removed view, then repaint clears the area it covered.
          component.removeComponentListener(listener)
          paneLayer.remove(view)
          paneLayer.repaint()
        })

      }
    }
  }

  /**
   * Converts the component's rectangle into the layered pane's coordinates and shrinks it by one
   * border thickness, so lines drawn at the right and bottom edges stay inside the original area.
   */
  private fun getBounds(editor: JComponent, paneLayer: JLayeredPane): Rectangle {
    val editorRelativeBounds = RelativeRectangle(editor).getRectangleOn(paneLayer)

    editorRelativeBounds.width -= borderThickness
    editorRelativeBounds.height -= borderThickness

    return editorRelativeBounds
  }

  private fun updatePaneBounds(editor: JComponent, paneLayer: JLayeredPane, view: JComponent) {
    val editorRelativeBounds = getBounds(editor, paneLayer)

    val prefSize = view.preferredSize

    // draw to the bottom right corner with a small offset
    view.bounds = Rectangle(
      (editorRelativeBounds.maxX - prefSize.width + borderThickness).toInt(),
      (editorRelativeBounds.maxY - prefSize.height + borderThickness).toInt(),
      prefSize.width,
      prefSize.height)
  }

  private fun updateBorderBounds(editor: JComponent, paneLayer: JLayeredPane) {
    val editorRelativeBounds = getBounds(editor, paneLayer)
    top.setBounds(editorRelativeBounds.x, editorRelativeBounds.y, editorRelativeBounds.width, borderThickness)
    // Bottom and right lines start at the shrunken height and width, e.g. y = 598 on a 600-high
    // component, covering its last two pixels.
    bottom.setBounds(editorRelativeBounds.x, editorRelativeBounds.y + editorRelativeBounds.height, editorRelativeBounds.width, borderThickness)
    left.setBounds(editorRelativeBounds.x, editorRelativeBounds.y, borderThickness, editorRelativeBounds.height)
    right.setBounds(editorRelativeBounds.x + editorRelativeBounds.width, editorRelativeBounds.y, borderThickness, editorRelativeBounds.height)
  }

  private fun createBorderLine(): JComponent {
    // Fills its whole area with its background color, which start sets to the lead's color before
    // adding the line.
    return object : JComponent() {
      override fun paint(g: Graphics) {
        super.paint(g)
        val rect = java.awt.Rectangle(0, 0, width, height)
        (g as Graphics2D).fill2DRect(rect, background)
      }
    }
  }

  private val top = createBorderLine()
  private val bottom = createBorderLine()
  private val left = createBorderLine()
  private val right = createBorderLine()

  /**
   * Read through a getter, so each bounds update uses the tab thickness current at that moment.
   */
  private val borderThickness: Int get() = getTabThickness()
}

/*
 * Draws a state pane around the editor tab panel or tool window that a following session centres
 * on, and keeps it there while following lasts. Once any user is connected, changes to the
 * followers and the lead recompute `state`. Any state other than NONE turns on a 200 ms poll that
 * re-picks `markedComponent`, and each picked component shows the pane in the live states. Losing
 * the lead instead gives a paused, stopped state with a user to resume. That pause ends after five
 * seconds, when the component leaves the hierarchy, or when that user disconnects.
 */
package com.intellij.cwm.plugin.common.control.following

import com.intellij.cwm.plugin.common.users.CWMUserFocusHost
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.ComponentUtil
import com.intellij.ui.tabs.impl.JBEditorTabs
import com.intellij.ui.tabs.impl.JBTabsImpl
import com.intellij.util.ui.JBUI
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.focus.UserFocusManager
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseWithPrev
import javax.swing.JComponent
import javax.swing.Timer
import javax.swing.event.AncestorEvent
import javax.swing.event.AncestorListener

@Service(Service.Level.PROJECT)
internal class CodeWithMeEditorMarkService(project: Project) {
  private val userFocusManager = UserFocusManager.getInstance(project)
  private val toolWindowManager = ToolWindowManager.getInstance(project)
  private val userManager = UserManager.getInstance(project)
  private val cwmUserFocusHost = CWMUserFocusHost.getInstance(project)
  private val fileEditorManager: FileEditorManagerImpl = FileEditorManager.getInstance(project) as FileEditorManagerImpl

  /**
   * The stopped states are sticky: `checkState` leaves them alone unless it is called with `clear
   * = true`.
   */
  private val state = Property(State.NONE)
  /**
   * Always set to `state != NONE` by `checkState`, and it gates the polling timer below.
   */
  private val active = Property(false)
  private var activeComponentUpdater: Timer? = null

  /**
   * Component the pane is drawn on; it is reset to null when `active` turns false.
   */
  private val markedComponent = Property<JComponent?>(null)
  private val statePaneController: StatePaneController

  init {
    // The listeners below are only attached while at least one user is present; when the user set
    // empties, their lifetime ends.
    val start = Property(false)
    val lifetime = project.lifetime
    userManager.users.advise(lifetime) {
      start.set(userManager.users.isNotEmpty())
    }

    val userForResume = Property<RdUserModel?>(null)
    // Border thickness is read lazily from the current editor window's tabs, falling back to one
    // scaled pixel.
    statePaneController = StatePaneController(userManager, state, {
      (fileEditorManager.splitters.currentWindow?.tabbedPane?.tabs as? JBTabsImpl)?.borderThickness
        ?: JBUI.scale(1)
    }, userForResume)
    start.view(lifetime) { lifetime, started ->
      if (!started) return@view

      userManager.followers.advise(lifetime) {
        checkState()
      }
      // Every lead change calls `next()`, which ends any earlier pause and so runs its cleanup.
      val leadSLT = SequentialLifetimes(lifetime)
      userManager.lead.adviseWithPrev(lifetime) { pr, curr ->
        val definition = leadSLT.next()
        val prev = pr.asNullable
        val component = markedComponent.value
        // Pauses only when the lead is dropped, not swapped. For example, lead A to null with A
        // still connected and a component marked gives a stopped state. Lead A to B, or A
        // disconnecting, takes the else branch.
        if (curr == null && prev != null && prev in userManager.users && component != null) {
          // A former lead that is also among our followers was in full sync, so it gets the
          // full-sync variant.
          if (prev in userManager.followers) state.set(State.FULL_SYNC_STOPPED) else state.set(State.FOLLOWING_STOPPED)
          userForResume.set(prev)

          val timer = Timer(5000) { leadSLT.terminateCurrent() }
          // Stop the paused state once the marked component leaves the hierarchy
          val ancestorListener = object : AncestorListener {
            override fun ancestorAdded(event: AncestorEvent?) {}

            override fun ancestorRemoved(event: AncestorEvent?) {
              leadSLT.terminateCurrent()
            }

            override fun ancestorMoved(event: AncestorEvent?) {}
          }
          component.addAncestorListener(ancestorListener)
          // The cleanup must call `checkState` with `clear`, or the sticky stopped state would
          // never be replaced.
          definition.onTermination {
            component.removeAncestorListener(ancestorListener)
            timer.stop()
            checkState(clear = true)
            userForResume.set(null)
          }

          statePaneController.start(component, definition)
          timer.start()

          // The pause also ends if the former lead disconnects while it is shown.
          userManager.users.adviseAddRemove(definition) { addRemove, _, value ->
            if (addRemove == AddRemove.Remove && value == prev) {
              leadSLT.terminateCurrent()
            }
          }
        }
        else {
          checkState(clear = true)
        }
      }

      active.view(lifetime) { activeLT, value ->
        if (value) {
          // While active, re-picks the marked component about every 200 ms.
          activeComponentUpdater = Timer(200) {
            checkMarkedComponent()
            activeComponentUpdater?.start()
          }
          activeComponentUpdater?.start()
          // When `active` drops, polling stops and the component is cleared, which ends any pane
          // lifetime tied to it.
          activeLT.onTerminationIfAlive {
            activeComponentUpdater?.stop()
            activeComponentUpdater = null
            markedComponent.set(null)
          }
        }
        markedComponent.view(activeLT) { compLT, comp ->
          if (comp == null) return@view
          // Each state change ends the previous pane's lifetime `slt`. Stopped states get their
          // pane from the lead handler instead.
          state.view(compLT) { slt, st ->
            when (st) {
              State.FOLLOWED_BY,
              State.FOLLOWING,
              State.FULL_SYNC -> statePaneController.start(comp, slt)
              State.FOLLOWING_STOPPED, State.FULL_SYNC_STOPPED, State.NONE -> Unit
            }
          }
        }
      }
    }
  }

  private fun checkMarkedComponent() {
    // A tool window wins over the editor whenever one is found.
    val toolWindowComponent = getToolWindowComponent()
    markedComponent.set(toolWindowComponent ?: getEditorComponent())
  }

  private fun getEditorComponent(): JComponent? {
    val editor = fileEditorManager.selectedEditor
    val focusedEditor = (editor as? TextEditor)?.editor
    // In stopped or followed-by states the locally selected editor is used. While following, the
    // selected editor is used only if it is the lead's; otherwise the first lead editor among all
    // open editors is used.
    @Suppress("DEPRECATION") val focusedIsALeadEditor =
      if (isSelectedEditorActive()) focusedEditor
      else focusedEditor?.let { focused ->
        if (cwmUserFocusHost.isLeadEditor(focused)) focused
        else fileEditorManager.allEditors
          .filterIsInstance<TextEditor>()
          .map { it.editor }
          .firstOrNull { cwmUserFocusHost.isLeadEditor(it) }
      }

    val selectedEditor = focusedIsALeadEditor as? EditorEx ?: return null
    // Marks the parent of the enclosing `JBEditorTabs`, so the border wraps the whole tab panel
    // rather than one editor.
    val tabsUltimateParent = ComponentUtil.getParentOfType(JBEditorTabs::class.java, selectedEditor.scrollPane)
    return tabsUltimateParent?.parent as? JComponent
  }

  private fun isSelectedEditorActive(): Boolean {
    return when (state.value) {
      State.FOLLOWING_STOPPED,
      State.FULL_SYNC_STOPPED,
      State.FOLLOWED_BY -> true
      State.FOLLOWING,
      State.FULL_SYNC,
      State.NONE -> false
    }
  }

  private fun getToolWindowComponent(): JComponent? {
    // The local active tool window is used when we lead or are paused, the lead's when following.
    val toolWindowId = when (state.value) {
      State.FOLLOWING_STOPPED,
      State.FULL_SYNC_STOPPED,
      State.FOLLOWED_BY -> userFocusManager.getCurrentActiveToolWindowId()
      State.FULL_SYNC,
      State.FOLLOWING -> cwmUserFocusHost.leadActiveToolWindowId
      State.NONE -> null
    }
    if (toolWindowId == null) return null
    val toolWindow = toolWindowManager.getToolWindow(toolWindowId) ?: return null
    // While following, a hidden lead tool window is opened inside `autoOpen`.
    if (!toolWindow.isVisible && (state.value == State.FOLLOWING || state.value == State.FULL_SYNC)) {
      CodeWithMeToolWindowCookie.autoOpen { toolWindow.show() }
    }
    // Yields null when the parent is not an `InternalDecoratorImpl`, so the editor is used
    // instead.
    return toolWindow.component.parent as? InternalDecoratorImpl
  }

  private fun checkState(clear: Boolean = false) {
    if ((state.value == State.FOLLOWING_STOPPED || state.value == State.FULL_SYNC_STOPPED) && !clear) return
    // No users gives NONE. A lead gives FULL_SYNC or FOLLOWING. Without a lead, any follower gives
    // FOLLOWED_BY, else NONE.
    val newState = if (userManager.users.size <= 0) {
      State.NONE
    }
    else {
      val lead = userManager.lead.value
      if (lead != null) {
        if (userManager.isFullSyncWith(lead)) State.FULL_SYNC else State.FOLLOWING
      }
      else {
        if (userManager.followers.isEmpty()) State.NONE else State.FOLLOWED_BY
      }
    }
    state.set(newState)
    // Reads back the just-set state, so `active` always matches it.
    active.set(state.value != State.NONE)
  }

  internal companion object {
    fun getInstance(project: Project): CodeWithMeEditorMarkService = project.service()
  }
}

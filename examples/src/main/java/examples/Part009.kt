/*
 * Exercises the Code With Me host pieces inside a temporary project that is opened first and
 * closed at the end. The start-session button updater is fed small boolean flows, and each
 * button's resulting enabled state is printed. The host popup action and a FollowMeManager
 * subclass are then built inside attempt, which prints either their result or the innermost cause
 * of a failure.
 */
package examples

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.following.FollowMeManager
import com.intellij.cwm.plugin.toolbar.CWMHostPopupHandlerNewUI
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import javax.swing.JButton

/** 009_plugin: the start button's collector runs; the host popup and the follow registry keep their strings in
 *  emptied tables, so they fail when they load. */
object Part009 {
  /**
   * Runs block and prints its value; on any Throwable it walks the cause chain to its last
   * element, so the printed message is the root cause rather than a wrapping exception.
   */
  private fun attempt(what: String, block: () -> Any?) = try {
    println("  $what -> ${block()}")
  }
  catch (e: Throwable) {
    val cause = generateSequence(e) { it.cause }.last()
    println("  $what fails: ${e.javaClass.simpleName} (${cause.javaClass.simpleName}: ${cause.message})")
  }

  @JvmStatic
  fun main(args: Array<String>) {
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("part009").toString())!!
    println("== start-session button")
    runBlocking {
      // Each list becomes one flow of updates; the two opposite orders show which emission the
      // button's enabled state ends up following.
      for (updates in listOf(listOf(false, true), listOf(true, false))) {
        val button = JButton("Start Session")
        CWMHostPopupHandlerNewUI.updateStartButton(flowOf(*updates.toTypedArray()), "Start Session", button)
        println("  updates $updates: button enabled ${button.isEnabled}")
      }
      // The text differs from the start text passed to updateStartButton, and the button starts
      // disabled so any change made by the updater would be visible.
      val copy = JButton("Copy Link").apply { isEnabled = false }
      CWMHostPopupHandlerNewUI.updateStartButton(flowOf(true), "Start Session", copy)
      println("  a button that no longer shows the start text is left alone: enabled ${copy.isEnabled}")
    }

    println("== jobs on emptied string tables")
    // The !! stops the run with a NullPointerException if no action is registered under this id.
    val action = ActionManager.getInstance().getAction("CodeWithMe.HostPopupNewUI")!!
    attempt("action CodeWithMe.HostPopupNewUI (the host popup)") {
      // The data context answers only the project key and returns null for every other key.
      action.actionPerformed(AnActionEvent.createFromAnAction(action, null, "toolbar", DataContext { if (it == CommonDataKeys.PROJECT.name) project else null }))
    }
    attempt("FollowMeManager (colour buckets, followers)") {
      // The overrides drop the dispatch-thread assertion and ignore retargeting callbacks, so only
      // the construction of the manager is exercised.
      object : FollowMeManager(LifetimeDefinition()) {
        override fun assertIsDispatchThread() {}
        override fun onFollowingRetargeted(transitiveFollowId: ClientId, who: ClientId, whomUser: RdUserModel) {}
      }
    }
    ProjectManager.getInstance().closeAndDispose(project)
  }
}

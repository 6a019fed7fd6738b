// Stand-in for the host platform's tool window: a side panel of a project by id, shown or hidden, holding contents.
package com.intellij.openapi.wm

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.content.ContentManager
import java.util.function.Supplier
import javax.swing.JComponent

open class ToolWindow(val id: String, val project: Project) {
  val contentManager: ContentManager = ContentManager()
  val component: JComponent get() = contentManager.component
  private val decorator = InternalDecoratorImpl().also { it.add(component) }
  /** Disposed with the project. */
  val disposable: Disposable = Disposer.newDisposable("ToolWindow $id").also { Disposer.register(project, it) }
  var stripeTitle: String = id
    private set
  var stripeShortTitleProvider: Supplier<String>? = null
    private set
  var isVisible: Boolean = false
    private set
  var isActive: Boolean = false
    private set

  fun setStripeTitle(title: String) { stripeTitle = title }
  fun setStripeShortTitleProvider(provider: Supplier<String>) { stripeShortTitleProvider = provider }

  fun show() {
    if (isVisible) return
    isVisible = true
    project.messageBus.syncPublisher(com.intellij.openapi.wm.ex.ToolWindowManagerListener.TOPIC).toolWindowShown(this)
  }

  fun hide() { isVisible = false; isActive = false }

  /** Shows the window and gives it the focus, then runs [runnable]. */
  fun activate(runnable: Runnable?) {
    show()
    isActive = true
    runnable?.run()
  }
}

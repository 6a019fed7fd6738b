// Stand-in for the host platform's tool window: a side panel of a project by id, shown or hidden, holding contents.
package com.intellij.openapi.wm.impl

import com.intellij.ide.impl.ContentManagerWatcher
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowContentUiType
import com.intellij.openapi.wm.ToolWindowType
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerListener
import com.intellij.ui.content.impl.ContentManagerImpl
import java.awt.Rectangle
import java.awt.event.InputEvent
import java.util.function.Supplier
import javax.swing.Icon
import javax.swing.JComponent

class ToolWindowImpl(private val id: String, private val project: Project) : ToolWindowEx {
  private val contentManager = ContentManagerImpl()
  private val decorator = InternalDecoratorImpl().also { it.add(contentManager.component) }
  private val disposable: Disposable = Disposer.newDisposable("ToolWindow $id").also { Disposer.register(project, it) }
  private var stripeTitle: Supplier<String> = Supplier { id }
  private var visible = false
  private var active = false
  private var available = true
  private var anchor = ToolWindowAnchor.LEFT
  private var splitMode = false
  private var type = ToolWindowType.DOCKED
  private var contentUiType = ToolWindowContentUiType.TABBED
  private var autoHide = false
  private var icon: Icon? = null
  private var title: String? = null
  private var showStripeButton = true
  private var gearActions: ActionGroup? = null

  override fun getId() = id
  override fun getProject() = project
  override fun getDisposable() = disposable
  override fun isDisposed() = Disposer.isDisposed(disposable)
  override fun getComponent(): JComponent = contentManager.component
  override fun getContentManager(): ContentManager = contentManager
  /**
   * The content manager is built with the window, so this never gives null here; the platform
   * gives null until the manager exists.
   */
  override fun getContentManagerIfCreated(): ContentManager = contentManager
  override fun canCloseContents() = true
  override fun getDecorator(): InternalDecorator = decorator
  override fun getDecoration() = ToolWindowEx.ToolWindowDecoration(icon, gearActions)

  override fun getAnchor() = anchor
  override fun setAnchor(anchor: ToolWindowAnchor, runnable: Runnable?) { this.anchor = anchor; runnable?.run() }
  override fun isSplitMode() = splitMode
  override fun setSplitMode(split: Boolean, runnable: Runnable?) { splitMode = split; runnable?.run() }
  override fun getType() = type
  override fun getInternalType() = type
  override fun setType(type: ToolWindowType, runnable: Runnable?) { this.type = type; runnable?.run() }
  /**
   * floatingBounds is ignored here, while the platform keeps it as a floating window's bounds.
   */
  override fun setDefaultState(anchor: ToolWindowAnchor?, type: ToolWindowType?, floatingBounds: Rectangle?) {
    anchor?.let { this.anchor = it }
    type?.let { this.type = it }
  }
  override fun getContentUiType() = contentUiType
  override fun setContentUiType(type: ToolWindowContentUiType, runnable: Runnable?) { contentUiType = type; runnable?.run() }
  override fun setDefaultContentUiType(type: ToolWindowContentUiType) { contentUiType = type }
  override fun isAutoHide() = autoHide
  override fun setAutoHide(value: Boolean) { autoHide = value }
  override fun setToHideOnEmptyContent(hideOnEmpty: Boolean) { if (hideOnEmpty) installWatcher(contentManager) }
  override fun installWatcher(contentManager: ContentManager) = ContentManagerWatcher.watchContentManager(this, contentManager)
  override fun addContentManagerListener(listener: ContentManagerListener) = contentManager.addContentManagerListener(listener)
  override fun getReady(requestor: Any): ActionCallback = ActionCallback.DONE

  override fun isVisible() = visible
  override fun isActive() = active
  override fun isAvailable() = available
  override fun setAvailable(value: Boolean) = setAvailable(value, null)
  override fun setAvailable(value: Boolean, runnable: Runnable?) {
    available = value
    if (!value) hide()
    runnable?.run()
  }

  override fun show(runnable: Runnable?) {
    if (!visible) {
      visible = true
      project.messageBus.syncPublisher(ToolWindowManagerListener.TOPIC).toolWindowShown(this)
    }
    runnable?.run()
  }

  override fun hide(runnable: Runnable?) {
    visible = false
    active = false
    runnable?.run()
  }

  /**
   * This only shows the window and marks it active, ignoring autoFocusContents and forced; the
   * platform also moves the focus into the window.
   */
  override fun activate(runnable: Runnable?, autoFocusContents: Boolean, forced: Boolean) {
    show(null)
    active = true
    runnable?.run()
  }

  /**
   * This only disposes the window, which stays in ToolWindowManager's map for getToolWindow; the
   * platform unregisters it.
   */
  override fun remove() = Disposer.dispose(disposable)

  override fun getIcon() = icon
  override fun setIcon(icon: Icon) { this.icon = icon }
  override fun getTitle() = title
  override fun setTitle(title: String?) { this.title = title }
  override fun getStripeTitle(): String = stripeTitle.get()
  override fun setStripeTitle(title: String) { stripeTitle = Supplier { title } }
  override fun getStripeTitleProvider() = stripeTitle
  override fun setStripeTitleProvider(title: Supplier<String>) { stripeTitle = title }
  override fun isShowStripeButton() = showStripeButton
  override fun setShowStripeButton(value: Boolean) { showStripeButton = value }

  /** No stripe, header or tabs are drawn by this stand-in: the header actions are not shown. */
  override fun setTitleActions(actions: List<AnAction>) {}
  override fun setAdditionalGearActions(additionalGearActions: ActionGroup?) { gearActions = additionalGearActions }
  override fun setTabActions(vararg actions: AnAction) {}
  override fun setTabDoubleClickActions(actions: List<AnAction>) {}
  /**
   * This and both stretch methods do nothing here; the platform shows the content popup or resizes
   * the window.
   */
  override fun showContentPopup(inputEvent: InputEvent) {}
  override fun stretchWidth(value: Int) {}
  override fun stretchHeight(value: Int) {}
}

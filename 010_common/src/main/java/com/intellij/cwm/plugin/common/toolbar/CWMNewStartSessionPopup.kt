package com.intellij.cwm.plugin.common.toolbar

import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.ui.popup.ListSeparator
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.GraphicsEnvironment
import javax.swing.DefaultListCellRenderer
import javax.swing.DefaultListModel
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JSeparator
import javax.swing.JWindow

/** The popup to start and manage a shared session: the company name on top, then the middle and bottom panes the
 *  subclass makes, over the list of the session's users. It lives until it is closed. */
abstract class CWMNewStartSessionPopup(event: AnActionEvent) {
  protected val lifetime = LifetimeDefinition()
  /**
   * The popup needs a project and throws for an event without one.
   */
  protected val userManager: UserManager = UserManager.getInstance(event.project!!)
  protected val sessionEnabledProperty = AtomicBooleanProperty(false)
  private val users = DefaultListModel<RdUserActionGroup>()
  protected val myUserList = JList(users)
  private val content = JPanel(BorderLayout())
  private var window: JWindow? = null
  val isVisible: Boolean get() = window?.isVisible == true

  init {
    // Both subscriptions last until close terminates the lifetime.
    userManager.sessionEnabled.advise(lifetime) { sessionEnabledProperty.set(it) }
    userManager.users.advise(lifetime) { _ ->
      users.clear()
      // The list is rebuilt whole on each change, so its order follows userManager.users.
      userManager.users.forEach { users.addElement(createActionGroup(userManager, it) as RdUserActionGroup) }
    }
    myUserList.cellRenderer = object : DefaultListCellRenderer() {
      override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, selected: Boolean, focus: Boolean): Component {
        // Every element of the list model is an RdUserActionGroup, so this cast holds.
        val (text, icon) = getUserState(value as RdUserActionGroup)
        // The text stands in for the value in the default rendering, and the icon is set on the
        // returned label.
        return super.getListCellRendererComponent(list, text, index, selected, focus).also { (it as JLabel).icon = icon }
      }
    }
  }

  protected open fun beforeShow(): Boolean = true
  protected abstract fun createMiddlePane(): JComponent
  protected abstract fun createBottomPane(): JComponent
  protected abstract fun getCompanyName(): String

  /** The text and icon the user list shows for a user. */
  protected open fun getUserState(action: RdUserActionGroup): Pair<String, Icon?> = CodeWithMeUsersGroup.getName(action.user) to null

  /** Builds the panes and shows them (in a window, unless the machine is headless); false if [beforeShow] refused. */
  fun show(): Boolean {
    if (!beforeShow()) return false
    content.add(JLabel(getCompanyName()), BorderLayout.NORTH)
    content.add(createMiddlePane(), BorderLayout.CENTER)
    content.add(createBottomPane(), BorderLayout.SOUTH)
    // When headless, the panes are built but no window opens, and getContent still returns them.
    if (!GraphicsEnvironment.isHeadless()) window = JWindow().apply { contentPane.add(content); pack(); isVisible = true }
    return true
  }

  fun getContent(): JComponent = content

  protected fun pack(width: Boolean, height: Boolean) {
    // Does nothing while no window exists.
    window?.pack()
  }

  fun close() {
    // The window goes first, then the lifetime, which stops the session and user updates.
    window?.dispose()
    lifetime.terminate()
  }

  /** A red button that runs [action]. */
  protected fun Row.createRedButton(text: String, action: () -> Unit): Cell<JButton> =
    button(text) { action() }.applyToComponent { foreground = Color(0xC9, 0x37, 0x37) }

  companion object {
    /**
     * A separator with no text is drawn as a line unless hideLine is set. Otherwise it is a label,
     * empty when there is no text.
     */
    fun createSeparator(separator: ListSeparator, hideLine: Boolean): JComponent =
      if (separator.text == null && !hideLine) JSeparator() else JLabel(separator.text ?: "")
  }
}

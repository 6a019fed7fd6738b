package com.intellij.cwm.plugin.toolbar

import com.intellij.cwm.plugin.permissions.ClientPermissionModel
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import kotlinx.coroutines.flow.Flow
import java.awt.Color
import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon
import javax.swing.JButton

/** The host's toolbar action in the new UI: opens the session popup. Its companion holds the popup's flags, the
 *  permission choice and the start button's updates. */
class CWMHostPopupHandlerNewUI : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    // Without a project the action does nothing.
    CWMHostPopupHandlerNewUICreatePopup(e, e.project ?: return).show()
  }

  companion object {
    val GREEN_BUTTON_BG: Color = Color(0x5F, 0xB8, 0x65)
    val GREEN_BUTTON_FG: Color = Color.WHITE

    /** What guests may do, as the popup offers it. */
    enum class PermissionMode(val icon: Icon) {
      /**
       * READ_ONLY and FULL_ACCESS use blank, transparent 16×16 images, with the mode's name as the
       * description.
       */
      READ_ONLY(ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "ReadOnly")),
      EDIT_FILES(AllIcons.CodeWithMe.CwmInvite),
      FULL_ACCESS(ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "FullAccess"))
    }

    /**
     * Volatile, so a change made on one thread is seen by readers on other threads.
     */
    @Volatile private var newUIEnabled = true

    fun isNewUIEnabled(): Boolean = newUIEnabled
    fun setNewUIEnabled(enabled: Boolean) { newUIEnabled = enabled }

    /** The flags the obfuscated callers test: alternate mode off, state flag on. */
    fun isAlternateMode(): Boolean = false
    fun stateFlag(): Boolean = true

    /**
     * Editing plus running means full access. Running without editing still counts as read-only.
     */
    fun toMode(model: ClientPermissionModel): PermissionMode = when {
      model.canEditFiles && model.canRunAnything -> PermissionMode.FULL_ACCESS
      model.canEditFiles -> PermissionMode.EDIT_FILES
      else -> PermissionMode.READ_ONLY
    }

    /**
     * Lists every mode in declaration order. Swing preselects the first one, READ_ONLY, not the
     * client's current mode.
     */
    fun createPermissionsCombobox(event: AnActionEvent, project: Project): ComboBox<Any> =
      ComboBox<Any>(PermissionMode.entries.toTypedArray())

    /** Keeps [button] enabled while [canStart] says a session can be started. */
    suspend fun updateStartButton(canStart: Flow<Boolean>, startSessionText: String, button: JButton) =
      canStart.collect(StartSessionCollector(startSessionText, button))
  }
}

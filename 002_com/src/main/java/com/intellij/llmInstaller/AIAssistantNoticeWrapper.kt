/*
 * Hosts one of two AIAssistantNotice implementations, chosen by a registry flag at construction,
 * inside a Swing Wrapper. It forwards action-label creation to that instance.
 */
package com.intellij.llmInstaller

import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.components.panels.Wrapper
import javax.swing.JComponent

class AIAssistantNoticeWrapper(text: @NlsContexts.Label String, status: EditorNotificationPanel.Status) : Wrapper(), AIAssistantNotice {
  /**
   * Initializers and init blocks run in declaration order, so component is set before the init
   * block below adds it.
   */
  private val component: AIAssistantNotice = createInstance(text, status)

  private fun createInstance(text: @NlsContexts.Label String, status: EditorNotificationPanel.Status): AIAssistantNotice {
    if(Registry.`is`("llm.support.llm.15059")) {
      return AIAssistantNoticeImpl(text, status)
    } else {
      return EditorNotificationPanelShim(text, status)
    }
  }

  init {
    // Both implementations must be JComponents; otherwise construction fails here with a
    // ClassCastException.
    add(component as JComponent)
  }

  override fun createActionLabel(text: @NlsContexts.LinkLabel String, action: () -> Unit): JComponent {
    return component.createActionLabel(text, action)
  }
}

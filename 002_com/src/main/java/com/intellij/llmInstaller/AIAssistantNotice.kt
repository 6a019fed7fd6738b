package com.intellij.llmInstaller

import com.intellij.openapi.util.NlsContexts
import javax.swing.JComponent

/** A notice in the assistant's panels, with links that run actions. */
interface AIAssistantNotice {
  /**
   * Returns a component that runs [action] on each click.
   */
  fun createActionLabel(text: @NlsContexts.LinkLabel String, action: () -> Unit): JComponent
}

package com.intellij.ml.inline.completion.impl.configuration

import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.ComponentPredicate
import javax.swing.JComponent

/** A settings page of ML completion: its rows are built as one panel, whose bindings apply() writes back. */
abstract class MLCompletionConfigurableBase : SearchableConfigurable {
  private var component: DialogPanel? = null

  /** Adds the page's rows; the result holds while the settings that can be switched off are on. */
  abstract fun Panel.createSwitchableContent(): ComponentPredicate

  override fun createComponent(): JComponent = panel { createSwitchableContent() }.also { component = it }

  /**
   * True whenever the page is open, so apply runs every time; the panel's bindings decide what
   * actually changes.
   */
  override fun isModified(): Boolean = component != null

  override fun apply() {
    component?.apply()
  }

  override fun disposeUIResources() {
    // After this, apply does nothing until createComponent builds a new panel.
    component = null
  }
}

package com.intellij.lang.typescript.compiler.ui

import com.intellij.util.ui.FormBuilder

/** The settings of the other TypeScript services (framework services), each shown under the service's own options. */
class TypeScriptExternalSettingsPanel(private val settings: List<TypeScriptServerServiceSettings>, builder: FormBuilder) {
  init {
    // One component per service, added in list order when the panel is built.
    settings.forEach { builder.addComponent(it.createComponent()) }
  }

  fun reset() = settings.forEach { it.reset() }

  fun apply() = settings.forEach { it.apply() }

  /**
   * True as soon as any single service has unsaved changes.
   */
  val isModified: Boolean get() = settings.any { it.isModified }
}

// Stand-in for the host platform's editor of settings: its component, made once, and the sync to and from a settings object.
package com.intellij.openapi.options

import javax.swing.JComponent

abstract class SettingsEditor<Settings> : com.intellij.openapi.Disposable {
  override fun dispose() {}

  val component: JComponent by lazy { createEditor() }

  fun resetFrom(s: Settings & Any) = resetEditorFrom(s)
  fun applyTo(s: Settings & Any) = applyEditorTo(s)

  protected abstract fun resetEditorFrom(s: Settings & Any)
  protected abstract fun applyEditorTo(s: Settings & Any)
  protected abstract fun createEditor(): JComponent
}

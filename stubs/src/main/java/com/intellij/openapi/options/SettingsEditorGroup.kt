// Stand-in for the host platform's group of settings editors: one tab a named editor.
package com.intellij.openapi.options

import javax.swing.JComponent
import javax.swing.JTabbedPane

open class SettingsEditorGroup<T> : SettingsEditor<T>() {
  private val named = ArrayList<Pair<String, SettingsEditor<T>>>()
  val editors: List<Pair<String, SettingsEditor<T>>> get() = named

  fun addEditor(name: String, editor: SettingsEditor<T>) {
    named.add(name to editor)
  }

  override fun resetEditorFrom(s: T & Any) = named.forEach { it.second.resetFrom(s) }
  override fun applyEditorTo(s: T & Any) = named.forEach { it.second.applyTo(s) }
  override fun createEditor(): JComponent = JTabbedPane().apply { named.forEach { (name, editor) -> addTab(name, editor.component) } }
}

/*
 * Turns settings-editor models that arrive over the protocol into platform SettingsEditor
 * instances, with one case for a single editor and another for a group.
 */
package com.intellij.platform.execution.frontend.split.configurations

import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.SettingsEditorGroupModel
import com.jetbrains.codeWithMe.model.SettingsEditorModelBase
import com.jetbrains.codeWithMe.model.SimpleSettingsEditorModel
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

internal class ThinClientSettingsEditor<T, S : SimpleSettingsEditorModel>(
  val lifetime: Lifetime,
  val model: S
) : SettingsEditor<T>() {
  override fun resetEditorFrom(s: T & Any) { //todo: sync
  }

  override fun applyEditorTo(s: T & Any) { //todo: sync
  }

  /**
   * Each call builds a new Swing component from the model's UI description, bound to this editor's
   * lifetime.
   */
  override fun createEditor(): JComponent = ThinClientUi.getCreator().buildUiFromModel(model.ui, lifetime).component
}

/**
 * A simple model becomes one editor and a group model becomes a group of editors. Any other
 * subtype throws IllegalArgumentException naming its class.
 */
fun <T> SettingsEditorModelBase.toSettingsEditor(lifetime: Lifetime, project: Project): SettingsEditor<T> =
  when (this) {
    is SimpleSettingsEditorModel -> ThinClientSettingsEditor<T, _>(lifetime, this)
    is SettingsEditorGroupModel -> ThinClientSettingsEditorGroup<T>(lifetime, project, this)
    else -> throw IllegalArgumentException("Unknown model type: ${this::class.java.name}")
  }

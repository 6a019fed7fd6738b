/*
 * Builds a settings editor group from a group model: one child editor per model entry, added under
 * that entry's name and in the model's order.
 */
package com.intellij.platform.execution.frontend.split.configurations

import com.intellij.openapi.options.SettingsEditorGroup
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.SettingsEditorGroupModel
import com.jetbrains.rd.util.lifetime.Lifetime

@Suppress("UNCHECKED_CAST")
internal class ThinClientSettingsEditorGroup<T>(lifetime: Lifetime,
                                                project: Project,
                                                model: SettingsEditorGroupModel,
) : SettingsEditorGroup<T>() {
  init {
    for (editor in model.editors) {
      // Every child editor shares the group's lifetime.
      addEditor(editor.name, ThinClientSettingsEditor(lifetime, editor.editor))
    }
  }
}

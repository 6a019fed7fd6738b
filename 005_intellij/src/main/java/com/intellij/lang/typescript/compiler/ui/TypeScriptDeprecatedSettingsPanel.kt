/*
 * Four Swing controls mirror the legacy compiler settings. buildUIFor lays them out, reset copies
 * the settings into them, apply writes them back, and isModified compares the two, field by field
 * in the same order.
 */
package com.intellij.lang.typescript.compiler.ui

import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.openapi.project.Project
import com.intellij.util.ui.FormBuilder
import javax.swing.JCheckBox
import javax.swing.JTextField

/**
 * The settings of the legacy compiler (before tsconfig.json): compile without a config, with source maps, into an output
 * folder. Enabled while the service is off.
 */
class TypeScriptDeprecatedSettingsPanel(private val project: Project, private val settings: TypeScriptCompilerSettings) {
  private val useDeprecatedSettings = JCheckBox("Compile without tsconfig.json (legacy compiler settings)")
  private val generateSourceMap = JCheckBox("Generate source maps")
  private val hasOutDirectory = JCheckBox("Redirect output to directory:")
  private val outDirectory = JTextField()

  fun buildUIFor(builder: FormBuilder) {
    // Adds the controls one below another, in the order the fields are declared.
    builder.addComponent(useDeprecatedSettings).addComponent(generateSourceMap).addComponent(hasOutDirectory).addComponent(outDirectory)
  }

  fun updateUI(enabled: Boolean) {
    // Turns all four controls on or off together; their selection and text are kept.
    for (component in listOf(useDeprecatedSettings, generateSourceMap, hasOutDirectory, outDirectory)) component.isEnabled = enabled
  }

  fun reset() {
    useDeprecatedSettings.isSelected = settings.useDeprecatedSettings()
    generateSourceMap.isSelected = settings.isGenerateSourceMap
    hasOutDirectory.isSelected = settings.isHasOutDirectory
    // A null output folder shows as an empty field.
    outDirectory.text = settings.outDirectory.orEmpty()
  }

  fun apply() {
    settings.setUseDeprecatedSettings(useDeprecatedSettings.isSelected)
    settings.isGenerateSourceMap = generateSourceMap.isSelected
    settings.isHasOutDirectory = hasOutDirectory.isSelected
    // The field's text is stored as is, so an empty field saves an empty string, not null.
    settings.outDirectory = outDirectory.text
  }

  /**
   * Uses orEmpty as reset does, so a null folder and an empty field count as equal and do not mark
   * the page as modified.
   */
  val isModified: Boolean
    get() = useDeprecatedSettings.isSelected != settings.useDeprecatedSettings() || generateSourceMap.isSelected != settings.isGenerateSourceMap ||
            hasOutDirectory.isSelected != settings.isHasOutDirectory || outDirectory.text != settings.outDirectory.orEmpty()

  fun dispose() {}
}

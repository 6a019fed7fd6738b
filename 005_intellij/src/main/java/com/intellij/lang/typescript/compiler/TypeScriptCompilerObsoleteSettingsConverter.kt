package com.intellij.lang.typescript.compiler

import com.intellij.ide.util.PropertiesComponent

/** Moves the application-wide option of the old type engine ("typescript.compiler.evaluation") into the settings once. */
object TypeScriptCompilerObsoleteSettingsConverter {
  private const val OBSOLETE_KEY = "typescript.compiler.evaluation"

  /** The old option's value the first time it is asked while the option is set, then null (the option is dropped). */
  @Synchronized
  fun loadObsoleteUseTypesFromServerOptionOnce(): Boolean? {
    val properties = PropertiesComponent.getInstance()
    val value = properties.getValue(OBSOLETE_KEY) ?: return null
    // Setting null removes the key, so every later call returns null; Synchronized keeps two
    // callers from both getting the value.
    properties.setValue(OBSOLETE_KEY, null)
    // Only "true" (in any case) gives true; any other text gives false.
    return value.toBoolean()
  }
}

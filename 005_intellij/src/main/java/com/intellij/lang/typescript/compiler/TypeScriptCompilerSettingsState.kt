/*
 * Every setter passes the new value through changed, which bumps modificationCount before the
 * field is written. The count therefore grows by one per assignment, even one that stores the
 * value already held. Property initializers write the backing fields directly, so the defaults
 * shown here add nothing and a new state reports 0.
 */
package com.intellij.lang.typescript.compiler

import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings.TypeScriptCompilerVersionType

/**
 * The stored options of [TypeScriptCompilerSettings] (compiler.xml, component "TypeScriptCompiler"): each change counts
 * for the modification tracker. compilerEnabled, useConfig and trackFileSystemChanges are the legacy compiler's options.
 */
class TypeScriptCompilerSettingsState {
  private var modificationCount = 0L

  /**
   * Returns its argument untouched so a setter can write field = changed(value); the increment is
   * only a side effect.
   */
  private fun <T> changed(value: T): T = value.also { modificationCount++ }

  /**
   * Two reads that differ mean at least one setter ran between them; equal reads mean none did.
   */
  fun getModificationCount(): Long = modificationCount

  /**
   * Names the Java getter isCompilerEnabled instead of getCompilerEnabled; the setter keeps its
   * default name.
   */
  @get:JvmName("isCompilerEnabled")
  var compilerEnabled: Boolean = false
    set(value) { field = changed(value) }
  var useConfig: Boolean = false
    set(value) { field = changed(value) }
  var trackFileSystemChanges: Boolean = true
    set(value) { field = changed(value) }
  var useService: Boolean = true
    set(value) { field = changed(value) }
  var useDeprecatedSettings: Boolean = false
    set(value) { field = changed(value) }
  var enableServiceForProjectsWithoutConfig: Boolean = true
    set(value) { field = changed(value) }
  var recompileOnChanges: Boolean = false
    set(value) { field = changed(value) }
  var showAllErrors: Boolean = false
    set(value) { field = changed(value) }
  var showSuggestions: Boolean = true
    set(value) { field = changed(value) }
  var useTypesFromServer: Boolean = false
    set(value) { field = changed(value) }
  var useServiceCompletion: Boolean = true
    set(value) { field = changed(value) }
  var useServiceParameterInfo: Boolean = true
    set(value) { field = changed(value) }
  var useServiceQuickNavigate: Boolean = true
    set(value) { field = changed(value) }
  var useSingleInferredProject: Boolean = true
    set(value) { field = changed(value) }
  var generateSourceMap: Boolean = false
    set(value) { field = changed(value) }
  var hasOutDirectory: Boolean = false
    set(value) { field = changed(value) }
  var useMainFile: Boolean = false
    set(value) { field = changed(value) }
  /**
   * The String options start as null, and assigning null later still counts as a change.
   */
  var outDirectory: String? = null
    set(value) { field = changed(value) }
  var mainFilePath: String? = null
    set(value) { field = changed(value) }
  var typeScriptCompilerParams: String? = null
    set(value) { field = changed(value) }
  var typeScriptServiceDirectory: String? = null
    set(value) { field = changed(value) }
  var nodeInterpreterTextField: String? = null
    set(value) { field = changed(value) }
  var scopeName: String? = null
    set(value) { field = changed(value) }
  /**
   * Reassigning versionType counts as a change like any other option, even when it is set back to
   * EMBEDDED_OR_DETECTED.
   */
  var versionType: TypeScriptCompilerVersionType = TypeScriptCompilerVersionType.EMBEDDED_OR_DETECTED
    set(value) { field = changed(value) }
}

/*
 * Binds the package field of the settings page to the stored service directory. reset fills the
 * field from the settings, apply saves the selected package's path, and isModified compares the
 * two paths. Each check resolves the stored package anew through getPackageFromSettings, so a
 * blank setting is compared against the project's default location.
 */
package com.intellij.lang.typescript.compiler.ui

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.nodejs.util.NodePackageDescriptor
import com.intellij.javascript.nodejs.util.NodePackageField
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher
import com.intellij.openapi.project.Project

/** The settings field of the TypeScript package the service runs, kept in [settings] ("typeScriptServiceDirectory"). */
class TypeScriptNodePackageWrapper(private val project: Project, interpreterField: NodeJsInterpreterField,
                                   private val settings: TypeScriptCompilerSettings) {
  val field: NodePackageField = NodePackageField(interpreterField, createDescriptor(project, settings), null, Any())

  /**
   * Resolves again on every call, so it follows changes to the settings and to the watcher's
   * default path, with no caching.
   */
  private fun stored(): NodePackage = getPackageFromSettings(project, field.descriptor, settings, null)

  fun reset() {
    field.selected = stored()
  }

  fun apply() {
    // Saves null when nothing is selected; getPackageFromSettings later treats null like a blank
    // setting and resolves it to the default.
    settings.setTypeScriptServiceDirectory(field.selected?.systemIndependentPath)
  }

  val isModified: Boolean get() = this.field.selected?.systemIndependentPath != stored().systemIndependentPath

  companion object {
    private const val PACKAGE_NAME = "typescript"

    @JvmStatic
    fun createDescriptor(project: Project, settings: TypeScriptCompilerSettings): NodePackageDescriptor = NodePackageDescriptor(PACKAGE_NAME)

    /** The package the settings name, else the project's (or the bundled) one: the parent of its lib folder. */
    @JvmStatic
    fun getPackageFromSettings(project: Project, descriptor: NodePackageDescriptor, settings: TypeScriptCompilerSettings,
                               interpreter: NodeJsInterpreter?): NodePackage {
      // A null or blank setting falls back to the watcher's default path with a trailing "/lib"
      // removed. For example, "/x/node_modules/typescript/lib" becomes
      // "/x/node_modules/typescript".
      val directory = settings.typeScriptServiceDirectory?.takeIf { it.isNotBlank() }
                      ?: TypeScriptServiceDirectoryWatcher.getService(project).defaultServicePath.removeSuffix("/lib")
      // Backslashes become slashes, so the stored and the selected paths compare in one form.
      return NodePackage(directory.replace('\\', '/'))
    }
  }
}

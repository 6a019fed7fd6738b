// Stand-in for the JavaScript plugin's extension point of predefined libraries (the declarations a plugin bundles
// for resolve): each provider gives its libraries for a project.
package com.intellij.lang.javascript.library

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.webcore.libraries.ScriptingLibraryModel

interface JSPredefinedLibraryProvider {
  fun getPredefinedLibraries(project: Project): Array<ScriptingLibraryModel>

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<JSPredefinedLibraryProvider>("JavaScript.predefinedLibraryProvider")
  }
}

// Stand-in for the host platform's scripting library: a name and the source files it holds.
package com.intellij.webcore.libraries

import com.intellij.openapi.vfs.VirtualFile

class ScriptingLibraryModel(val name: String, val sourceFiles: Set<VirtualFile>)

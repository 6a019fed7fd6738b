// Stand-in for the JavaScript plugin's predefined libraries (the standard declarations it bundles): the stand-in
// bundles none.
package com.intellij.lang.javascript.library

import com.intellij.openapi.vfs.VirtualFile

object JSCorePredefinedLibrariesProvider {
  /**
   * Always empty in this stub, whereas the plugin returns the declaration files it bundles.
   */
  @JvmStatic
  fun getAllJSPredefinedLibraryFiles(): Set<VirtualFile> = emptySet()

  @JvmStatic
  fun getReactPredefinedLibraryFiles(): Set<VirtualFile> = emptySet()
}

// Stand-in for the JavaScript plugin's versions of the libraries a place uses: the version the nearest package.json
// above its file asks for.
package com.intellij.javascript.library

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiUtilCore
import com.intellij.util.text.SemVer

object JSLibraryVersions {
  @JvmStatic
  fun getLibraryVersion(context: PsiElement, libraryName: String): SemVer? {
    var dir = PsiUtilCore.getVirtualFile(context)?.parent
    while (dir != null) {
      val packageJson = dir.findChild("package.json")
      val version = packageJson?.let { PackageJsonData.getOrCreate(it).allDependencyEntries[libraryName] }
      if (version != null) return SemVer.parseFromText(version.trimStart('^', '~', '=', '>', '<', ' ', 'v'))
      dir = dir.parent
    }
    return null
  }
}

// Stand-in for the host platform's index of the paths files include: a file's entries are read from its text, by the
// ES module include rule.
package com.intellij.psi.impl.include

import com.intellij.lang.ecmascript6.index.ES6FileIncludeProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

object FileIncludeIndex {
  class FileIncludeInfo(@JvmField val path: String)

  @JvmStatic
  fun getIncludes(file: VirtualFile, project: Project): List<FileIncludeInfo> =
    ES6FileIncludeProvider.getIncludedPaths(String(file.contentsToByteArray(), Charsets.UTF_8)).map(::FileIncludeInfo)
}

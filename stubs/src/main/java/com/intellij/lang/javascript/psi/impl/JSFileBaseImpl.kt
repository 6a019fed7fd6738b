// Stand-in for the JavaScript plugin's base of its PSI files, with the stub tree when it is not parsed.
package com.intellij.lang.javascript.psi.impl

import com.intellij.lang.javascript.psi.JSFile
import com.intellij.psi.stubs.PsiFileStub

interface JSFileBaseImpl : JSFile {
  /** The file's stub; the stand-in parses every file, so none. */
  val stub: PsiFileStub<*>? get() = null
}

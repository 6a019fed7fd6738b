// Stand-in for the host platform's file view provider: the languages a file is seen in.
package com.intellij.psi

import com.intellij.lang.Language

interface FileViewProvider {
  val languages: Set<Language>
}

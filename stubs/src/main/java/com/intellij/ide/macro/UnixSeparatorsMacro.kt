// Stand-in for the host platform's macro $UnixSeparators(...)$: here it names itself and expands to nothing alone.
package com.intellij.ide.macro

import com.intellij.openapi.actionSystem.DataContext

class UnixSeparatorsMacro : Macro() {
  override val name: String = "UnixSeparators"

  override fun expand(dataContext: DataContext): String? = null
}

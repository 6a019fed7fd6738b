// Stand-in for the host platform's factory of diff contents.
package com.intellij.diff

import com.intellij.diff.contents.DiffContent

class DiffContentFactory private constructor() {
  fun create(text: String): DiffContent = DiffContent(text)

  companion object {
    private val instance = DiffContentFactory()

    @JvmStatic
    fun getInstance(): DiffContentFactory = instance
  }
}

// Stand-in for the JavaScript plugin's file node type of a JavaScript-family language.
package com.intellij.lang.javascript.types

import com.intellij.lang.Language
import com.intellij.psi.tree.IFileElementType

class JSFileElementType private constructor(language: Language) : IFileElementType("FILE:" + language.id, language) {
  companion object {
    @JvmStatic fun create(language: Language): IFileElementType = JSFileElementType(language)
  }
}

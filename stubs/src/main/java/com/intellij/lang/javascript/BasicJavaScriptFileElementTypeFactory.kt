// Stand-in for the JavaScript plugin's factory of the file node types of its languages.
package com.intellij.lang.javascript

import com.intellij.lang.Language
import com.intellij.psi.tree.IFileElementType

interface BasicJavaScriptFileElementTypeFactory {
  fun create(language: Language): IFileElementType
}

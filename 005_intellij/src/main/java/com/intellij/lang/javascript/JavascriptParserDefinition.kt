// Stand-in for the JavaScript plugin's parser definition: the host's parser runs the JavaScript parser it makes.
package com.intellij.lang.javascript

import com.intellij.lang.ParserDefinition
import com.intellij.lang.PsiBuilder
import com.intellij.lang.PsiParser
import com.intellij.lang.javascript.parsing.JavaScriptParser
import com.intellij.openapi.project.Project

abstract class JavascriptParserDefinition : ParserDefinition {
  abstract fun createJSParser(builder: PsiBuilder): JavaScriptParser

  override fun createParser(project: Project?): PsiParser = PsiParser { root, builder ->
    createJSParser(builder).parseJS(root)
    builder.treeBuilt
  }
}

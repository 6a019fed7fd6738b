// Stand-in for the JavaScript plugin's parser definition: the host's parser runs the JavaScript parser it makes, and a
// file's PSI is the JavaScript file over the tree that parser builds from the file's text.
package com.intellij.lang.javascript

import com.intellij.lang.ParserDefinition
import com.intellij.lang.PsiBuilder
import com.intellij.lang.PsiBuilderFactory
import com.intellij.lang.PsiParser
import com.intellij.lang.javascript.parsing.JavaScriptParser
import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.openapi.project.Project
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.TreeElement

abstract class JavascriptParserDefinition : ParserDefinition {
  abstract fun createJSParser(builder: PsiBuilder): JavaScriptParser

  override fun createParser(project: Project?): PsiParser = PsiParser { root, builder ->
    createJSParser(builder).parseJS(root)
    builder.treeBuilt
  }

  override fun createFile(viewProvider: FileViewProvider): PsiFile {
    val file = viewProvider.virtualFile
    val project = viewProvider.manager.project
    // The document's text is used when there is one, so unsaved edits are parsed. Otherwise the
    // file's bytes are decoded as UTF-8.
    val builder = PsiBuilderFactory.getInstance().createBuilder(this, createLexer(project), viewProvider.document?.immutableCharSequence ?: String(file.contentsToByteArray()))
    val root = getFileNodeType()
    // This throws if the file node type has no language.
    return JSFileImpl(project, file, root.language!!, createParser(project).parse(root, builder) as TreeElement)
  }
}

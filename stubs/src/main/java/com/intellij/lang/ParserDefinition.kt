// Stand-in for the host platform's parser definition of a language: its lexer, parser, file node type and PSI file.
package com.intellij.lang

import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IFileElementType

interface ParserDefinition {
  fun createLexer(project: Project?): Lexer
  fun createParser(project: Project?): PsiParser
  fun getFileNodeType(): IFileElementType
  fun createFile(viewProvider: FileViewProvider): PsiFile
}

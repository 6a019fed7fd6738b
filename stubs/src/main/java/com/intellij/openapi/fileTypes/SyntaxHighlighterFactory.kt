// Stand-in for the host platform's syntax highlighter lookup: the highlighter registered for a language
// (extension lang.syntaxHighlighter, by its language attribute).
package com.intellij.openapi.fileTypes

import com.intellij.lang.Language
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

object SyntaxHighlighterFactory {
  @JvmStatic
  fun getSyntaxHighlighter(language: Language, project: Project?, file: VirtualFile?): SyntaxHighlighter? {
    val point = ExtensionPointName<SyntaxHighlighter>("com.intellij.lang.syntaxHighlighter").point
    return point.attributeList.zip(point.extensionList).firstOrNull { it.first.first["language"] == language.id }?.second
  }
}

// Stand-in for the host platform's Markdown-to-HTML converter of documentation: paragraphs, `code` and links.
package com.intellij.markdown.utils.doc

import com.intellij.openapi.project.Project

object DocMarkdownToHtmlConverter {
  @JvmStatic
  fun convert(project: Project?, markdown: String): String =
    markdown.trim().split(Regex("\n\\s*\n")).joinToString("") { paragraph ->
      "<p>" + paragraph.replace("&", "&amp;").replace("<", "&lt;")
        .replace(Regex("`([^`]+)`"), "<code>$1</code>")
        .replace(Regex("\\[([^]]+)]\\(([^)]+)\\)"), "<a href=\"$2\">$1</a>") + "</p>"
    }
}

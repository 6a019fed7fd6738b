package com.intellij.lang.typescript.compiler.languageService

import com.intellij.openapi.project.Project

/**
 * TypeScript chains the messages of a diagnostic into one text: each following item on its own line, indented two
 * spaces deeper than the one it explains. Parsed into items with their depth, and shown as HTML lines.
 */
object DiagnosticMessageWithConcatenatedItemsParser {
  class MessageItem(val text: String, val depth: Int)

  /**
   * Blank lines are dropped. Depth is the leading whitespace divided by two, rounded down: "  b"
   * and "   b" both give depth 1, and a single tab gives 0.
   */
  @JvmStatic
  fun parse(message: String, code: Int, project: Project, languageServiceInfo: LanguageServiceInfo?): List<MessageItem> =
    message.lines().filter { it.isNotBlank() }.map { line -> MessageItem(line.trim(), (line.length - line.trimStart().length) / 2) }

  /**
   * Each item goes on its own line, indented by two &nbsp; per depth level. The prefix and every
   * text are escaped.
   */
  @JvmStatic
  fun messageItemsToHtml(items: List<MessageItem>, prefix: String, project: Project): String =
    items.joinToString("<br/>", "<html>${escape(prefix)}", "</html>") { "&nbsp;".repeat(it.depth * 2) + escape(it.text) }

  /**
   * The & is replaced first, so the entities added for < and > are not escaped a second time.
   */
  private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
}

// Stand-in for the cloud models behind the AI gateway (no such server can be had here): a plain model that answers
// from the text it is sent. It closes the brackets the prefix left open (each closer on a line of its opener's
// indentation), else completes the word at the end of the prefix from the words before it. The system property
// ai.gateway.fail=true makes every call fail as an unreachable server would.
package ai.grazie.api.gateway.client

import java.net.ConnectException

object GatewayModel {
  private val PAIRS = mapOf('{' to '}', '(' to ')', '[' to ']')

  fun checkReachable() {
    if (System.getProperty("ai.gateway.fail").toBoolean()) throw ConnectException("AI gateway is unreachable")
  }

  fun completeCode(prefix: String, suffix: String): String {
    val open = ArrayList<Pair<Char, String>>()
    for (line in prefix.lines()) {
      val indent = line.takeWhile { it == ' ' || it == '\t' }
      for (c in line) {
        if (c in PAIRS) open.add(c to indent)
        else if (c in PAIRS.values && open.isNotEmpty() && PAIRS[open.last().first] == c) open.removeAt(open.lastIndex)
      }
    }
    var closedBySuffix = suffix.trimStart().takeWhile { it in PAIRS.values }.length
    while (closedBySuffix-- > 0 && open.isNotEmpty()) open.removeAt(open.lastIndex)
    if (open.isNotEmpty()) {
      return open.asReversed().joinToString("") { (opener, indent) ->
        if (opener == '{') "\n$indent${PAIRS.getValue(opener)}" else PAIRS.getValue(opener).toString()
      }
    }
    return completeWord(prefix).orEmpty()
  }

  /** The rest of the longest earlier word that the last, unfinished word of [text] starts. */
  fun completeWord(text: String): String? {
    val start = Regex("""\w+$""").find(text) ?: return null
    val words = Regex("""\w+""").findAll(text.substring(0, start.range.first)).map { it.value }
    return words.filter { it.length > start.value.length && it.startsWith(start.value) }.maxByOrNull { it.length }?.substring(start.value.length)
  }
}

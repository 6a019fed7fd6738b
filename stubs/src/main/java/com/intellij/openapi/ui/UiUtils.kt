// Stand-in for the host platform's UI text helpers; here the shortening of a text to a width.
package com.intellij.openapi.ui

object UiUtils {
  /**
   * [text] if it fits [maxWidth] as [widthOf] measures it; else its longest cut that does, with an ellipsis in the
   * place of what is left out: [headRatio] of the kept characters from the head (at least [minHead]), the rest from
   * the tail (at least [minTail]).
   */
  @JvmStatic
  fun shortenTextWithEllipsis(text: String, minHead: Int, minTail: Int, headRatio: Float, maxWidth: Int,
                              widthOf: (String) -> Int, useEllipsisSymbol: Boolean): String {
    if (widthOf(text) <= maxWidth) return text
    val ellipsis = if (useEllipsisSymbol) "…" else "..."
    fun cut(kept: Int): String {
      val head = maxOf(minHead, Math.round(kept * headRatio)).coerceAtMost(kept)
      val tail = maxOf(minTail, kept - head).coerceAtMost(text.length - head)
      return text.take(head) + ellipsis + text.takeLast(tail)
    }
    var kept = text.length - 1
    while (kept > minHead + minTail && widthOf(cut(kept)) > maxWidth) kept--
    return cut(kept)
  }
}

// Stand-in for the host platform's helper that marks the symbols of a suggestion the document already has after the caret.
package com.intellij.codeInsight.inline.completion.utils

import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElementManipulator
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionSkipTextElement

object InlineCompletionSkipElementUtils {
  /** [elements] with each symbol at one of [offsets] (in the joined text, sorted) made a skip element of its own. */
  @JvmStatic
  fun insertSkipElementsAt(elements: List<InlineCompletionElement>, offsets: List<Int>): List<InlineCompletionElement> {
    val result = mutableListOf<InlineCompletionElement>()
    var start = 0
    for (element in elements) {
      val manipulator = InlineCompletionElementManipulator.getApplicable(element)
      val inside = offsets.filter { it >= start && it < start + element.text.length }.map { it - start }
      if (manipulator == null || inside.isEmpty()) {
        result += element
      } else {
        var from = 0
        for (at in inside) {
          manipulator.substring(element, from, at)?.let(result::add)
          result += InlineCompletionSkipTextElement(element.text[at].toString())
          from = at + 1
        }
        manipulator.substring(element, from, element.text.length)?.let(result::add)
      }
      start += element.text.length
    }
    return result
  }
}

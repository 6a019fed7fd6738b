// Stand-in for the host platform's manipulators of suggestion elements: a part of an element, of the same kind.
package com.intellij.codeInsight.inline.completion.elements

interface InlineCompletionElementManipulator {
  fun isApplicable(element: InlineCompletionElement): Boolean

  /** The element holding the text of [element] from [startOffset] to [endOffset]; null when that is empty. */
  fun substring(element: InlineCompletionElement, startOffset: Int, endOffset: Int): InlineCompletionElement?

  companion object {
    // The list is fixed here; the platform gathers manipulators from an extension point instead.
    private val manipulators = listOf(
      of<InlineCompletionGrayTextElement> { element, text -> element.copy(text = text) },
      of<InlineCompletionTextElement> { element, text -> element.copy(text = text) },
      of<InlineCompletionSkipTextElement> { element, text -> element.copy(text = text) },
    )

    private inline fun <reified E : InlineCompletionElement> of(crossinline withText: (E, String) -> E) = object : InlineCompletionElementManipulator {
      override fun isApplicable(element: InlineCompletionElement) = element is E
      override fun substring(element: InlineCompletionElement, startOffset: Int, endOffset: Int): InlineCompletionElement? =
        if (startOffset >= endOffset) null else withText(element as E, element.text.substring(startOffset, endOffset))
    }

    @JvmStatic
    fun getApplicable(element: InlineCompletionElement): InlineCompletionElementManipulator? = manipulators.firstOrNull { it.isApplicable(element) }
  }
}

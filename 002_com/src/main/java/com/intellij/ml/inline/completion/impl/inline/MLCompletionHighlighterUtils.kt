/*
 * Turns an inline completion suggestion into styled text elements that look like
 * syntax-highlighted code, dimmed against the editor background. highlight asks the lexer
 * highlighter of the editor chosen by getInjectedEditorOrEditor for attributes over the suggestion
 * and cuts the suggestion into one text element per range. extend then overlays the caller's extra
 * ranges by splitting and merging those elements. Each attribute set passes through mute, which
 * fills in scheme defaults and blends colors toward the caret row background. If no attributes can
 * be found, the result is plain gray text; if the overlay fails, the base elements are returned.
 */
package com.intellij.ml.inline.completion.impl.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElementManipulator
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionGrayTextElement
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionTextElement
import com.intellij.injected.editor.EditorWindow
import com.intellij.ml.inline.completion.features.correctness.HighlightedRange
import com.intellij.ml.inline.completion.impl.lang.MLCompletionInjectedLangUtils
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.HighlighterColors
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.component1
import com.intellij.openapi.util.component2
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.containers.addIfNotNull
import java.awt.Color
import java.awt.Font
import org.jetbrains.annotations.VisibleForTesting
import org.jetbrains.concurrency.errorIfNotMessage

object MLCompletionHighlighterUtils {
  private val LOG: Logger = logger<MLCompletionHighlighterUtils>()

  /**
   * Returns a blended copy and leaves the receiver unchanged. Each color that is set is mixed by
   * on with the caret row color, or with the scheme's default background when that color is
   * absent. Colors that are unset stay null.
   */
  @VisibleForTesting
  fun TextAttributes.withAlpha(scheme: EditorColorsScheme, alpha: Int = 140): TextAttributes {
    val result = this.clone()
    val background = scheme.getColor(EditorColors.CARET_ROW_COLOR) ?: scheme.defaultBackground
    result.foregroundColor?.let {
      result.foregroundColor = it.on(background, alpha)
    }
    result.backgroundColor?.let {
      result.backgroundColor = it.on(background, alpha)
    }
    result.effectColor?.let {
      result.effectColor = it.on(background, alpha)
    }
    return result
  }

  @RequiresReadLock
  fun highlight(
    request: InlineCompletionRequest,
    startOffset: Int,
    suggestion: String,
    additionalHighlights: List<HighlightedRange>,
  ): List<InlineCompletionElement> {
    // Base ranges arrive in host offsets, so subtracting startOffset gives indices into
    // suggestion. A null result returns the whole suggestion as one gray element.
    val editor = request.editor
    val baseHighlighted = getBaseRangeAttributes(request, startOffset, suggestion)
                            ?.map { (range, attributes) ->
                              InlineCompletionTextElement(
                                suggestion.substring(range.startOffset - startOffset, range.endOffset - startOffset),
                                attributes.mute(editor.colorsScheme)
                              )
                            } ?: return grayText(suggestion)
    // The overlay is best effort: if it throws, the error is logged and the base elements are
    // returned.
    try {
      return extend(baseHighlighted, editor, startOffset, additionalHighlights)
    } catch (e: Throwable) {
      LOG.errorIfNotMessage(e)
    }
    return baseHighlighted
  }

  private fun getBaseRangeAttributes(
    request: InlineCompletionRequest,
    startOffset: Int,
    suggestion: String
  ): List<Pair<TextRange, TextAttributes>>? {
    val actualEditor = MLCompletionInjectedLangUtils.getInjectedEditorOrEditor(request)
    // For an injected editor, the host offset is converted into the injected document and the
    // ranges are shifted back by the difference. For example, host 100 mapping to injected 20
    // turns range 20..25 into 100..105.
    val actualOffset = if (actualEditor is EditorWindow) {
      actualEditor.document.hostToInjected(startOffset)
    }
    else {
      startOffset
    }
    // Only lexer highlighters are used; any other highlighter kind yields null and so the gray
    // fallback.
    val highlighter = actualEditor.highlighter as? LexerEditorHighlighter ?: return null
    try {
      return highlighter.getAttributesFor(actualEditor.document, actualOffset, suggestion).map { (range, attributes) ->
        Pair(range.shiftRight(startOffset - actualOffset), attributes)
      }
    } catch (e: Throwable) {
      LOG.errorIfNotMessage(e)
      return null
    }
  }

  private fun extend(
    elements: List<InlineCompletionElement>,
    editor: Editor,
    startOffset: Int,
    additionalHighlights: List<HighlightedRange>
  ): List<InlineCompletionElement> {
    if (additionalHighlights.isEmpty()) return elements
    // Highlights are moved from document coordinates to suggestion-relative ones, with clamping at
    // 0. With startOffset 100, range 95..103 becomes 0..3, while 90..98 becomes 0..0 and is
    // dropped as empty.
    val highlights = additionalHighlights.map { HighlightedRange(it.absoluteLocation.safeShiftLeft(startOffset), it.attributes) }
      .filter { it.absoluteLocation.isEmpty.not() }.let { HighlightRangesNormalizer.normalize(it) }

    // offset is the suggestion-relative start of elements[elementIndex]. The walk only moves
    // forward, so each range should start no earlier than the previous one ended.
    var offset = 0
    val elements = elements.toMutableList()
    var elementIndex = 0
    val result = mutableListOf<InlineCompletionElement>()
    for (range in highlights) {
      while (elementIndex < elements.size && offset + elements[elementIndex].text.length <= range.absoluteLocation.startOffset) {
        offset += elements[elementIndex].text.length
        result.add(elements[elementIndex])
        ++elementIndex
      }
      // Once all text is consumed, any remaining ranges lie past the suggestion and are ignored.
      if (elementIndex == elements.size) {
        break
      }
      val manipulator = InlineCompletionElementManipulator.getApplicable(elements[elementIndex])!!
      // Split the current element at the range start. The part before is emitted unchanged
      // (skipped when null), and the rest stays in place to be consumed.
      result.addIfNotNull(manipulator.substring(elements[elementIndex], 0, range.absoluteLocation.startOffset - offset))
      elements[elementIndex] = manipulator.substring(elements[elementIndex], range.absoluteLocation.startOffset - offset, elements[elementIndex].text.length)!!
      offset = range.absoluteLocation.startOffset
      // Covered text from whole and partial elements is joined into one element styled by the
      // range, replacing the elements' own attributes. For example, elements foo and bar with
      // range 2..4 give fo, then ob in the range style, then ar.
      val newText = buildString {
        while (elementIndex < elements.size && offset + elements[elementIndex].text.length <= range.absoluteLocation.endOffset) {
          offset += elements[elementIndex].text.length
          append(elements[elementIndex].text)
          ++elementIndex
        }
        // The inner loop stopped at an element that reaches past the range end, so its head is
        // taken and its tail kept. If no element is left, the range ends with the text.
        if (elementIndex < elements.size) {
          append(elements[elementIndex].text.substring(0, range.absoluteLocation.endOffset - offset))
          val manipulator = InlineCompletionElementManipulator.getApplicable(elements[elementIndex])!!
          elements[elementIndex] = manipulator.substring(elements[elementIndex], range.absoluteLocation.endOffset - offset, elements[elementIndex].text.length)!!
          offset = range.absoluteLocation.endOffset
        }
      }
      result.add(InlineCompletionTextElement(newText, range.attributes.mute(editor.colorsScheme)))
    }
    // Elements after the last range keep their base styling.
    while (elementIndex < elements.size) {
      result.add(elements[elementIndex])
      ++elementIndex
    }
    return result
  }

  private fun grayText(suggestion: String): List<InlineCompletionElement> {
    return listOf(InlineCompletionGrayTextElement(suggestion))
  }

  private fun TextRange.safeShiftLeft(delta: Int): TextRange {
    return TextRange((startOffset - delta).coerceAtLeast(0), (endOffset - delta).coerceAtLeast(0))
  }

  /**
   * Defaults are filled first, so a foreground always exists to be blended.
   */
  private fun TextAttributes.mute(scheme: EditorColorsScheme): TextAttributes {
    return withDefaults(scheme).withAlpha(scheme)
  }

  /**
   * A missing foreground becomes the scheme's default, and a plain font type takes the font type
   * of the scheme's TEXT attributes when those exist.
   */
  private fun TextAttributes.withDefaults(scheme: EditorColorsScheme): TextAttributes {
    val result = clone()
    result.foregroundColor = result.foregroundColor ?: scheme.defaultForeground
    if (result.fontType == Font.PLAIN) {
      scheme.getAttributes(HighlighterColors.TEXT)?.let { result.fontType = it.fontType }
    }
    return result
  }

  /**
   * Mixes each channel with integer division as (c*alpha + bg*(255-alpha))/255. Alpha 255 keeps
   * the color and 0 gives the background; with 140, channel 255 over background 0 becomes 140. The
   * result is opaque.
   */
  private fun Color.on(background: Color, alpha: Int): Color {
    fun f(channel: Int, x: Int): Int = (channel * alpha + x * (255 - alpha)) / 255
    return Color(
      f(this.red, background.red),
      f(this.green, background.green),
      f(this.blue, background.blue),
    )
  }
}

package com.intellij.ml.inline.completion.web.xml

import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.postprocessing.filter.ProposalFilter
import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiFile
import com.intellij.psi.util.parentOfType
import com.intellij.psi.xml.XmlTag

/** The innermost tag around [offset] that starts on the caret's line. */
internal fun findClosestTagOnSameLine(file: PsiFile, document: Document, offset: Int): XmlTag? {
  val line = document.getLineNumber(offset)
  // At the end of the text nothing stands at [offset], so the element before it is tried.
  val element = file.findElementAt(offset) ?: file.findElementAt(offset - 1) ?: return null
  // From the innermost tag outward; tags that start on earlier lines are passed over.
  return generateSequence(element as? XmlTag ?: element.parentOfType<XmlTag>()) { it.parentOfType<XmlTag>() }
    .firstOrNull { document.getLineNumber(it.textRange.startOffset) == line }
}

/** Whether the tag already has its end: a closing tag of its name, or a self-closing start. */
internal fun isTagClosed(tag: XmlTag): Boolean = tag.text.trimEnd().let { it.endsWith("</${tag.name}>") || it.endsWith("/>") }

/**
 * Rejects a proposal that writes one of [characters] when that character already stands right after the caret: it
 * would come twice.
 */
internal class XmlValuableCharacterAfterCaretFilter(
  private val characters: List<Char>,
  parameters: MLCompletionParameters,
) : ProposalFilter.Adapter("writes the character after the caret again") {
  /**
   * Null when the caret stands at the end of the document.
   */
  private val charAfterCaret: Char? = parameters.editor.document.text.getOrNull(parameters.offset)

  /**
   * Only the suggestion's first line is checked. With '>' after the caret, `div>` is rejected.
   */
  override fun checkRaw(proposal: RawMLCompletionProposal): Boolean =
    charAfterCaret == null || charAfterCaret !in characters || charAfterCaret !in proposal.suggestion.substringBefore('\n')
}

/*
 * Removes a closing tag from a suggestion when the tag at the caret line is already closed in the
 * file. The tag lookup and the closed check run lazily once, then every proposal passed to this
 * instance reuses them.
 */
package com.intellij.ml.inline.completion.web.xml

import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.ProposalTransformer
import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlTag

/**
 * <item></item> to <item> removing </item> from the suggestion
 */
class TrimAlreadyClosingTagPartTransformer(file: PsiFile, document: Document, offset: Int) : ProposalTransformer {

  /**
   * Null when no tag is found on the caret's line, and then proposals pass through unchanged.
   */
  private val closestTag: XmlTag? by lazy { findClosestTagOnSameLine(file, document, offset) }
  /**
   * False both for an unclosed tag and when no tag was found.
   */
  private val isTagAlreadyClosed by lazy { closestTag?.let { isTagClosed(it) } == true }

  override fun transformRaw(proposal: RawMLCompletionProposal): RawMLCompletionProposal {
    val closestTagName = closestTag?.name
    if (closestTagName != null && isTagAlreadyClosed) {
      // With tag "item", "x</item" loses the first suffix and "x</item>" loses the second, so
      // either form becomes "x".
      return proposal.withSuggestion(proposal.suggestion.removeSuffix("</$closestTagName").removeSuffix("</$closestTagName>"))
    }
    return proposal
  }

}

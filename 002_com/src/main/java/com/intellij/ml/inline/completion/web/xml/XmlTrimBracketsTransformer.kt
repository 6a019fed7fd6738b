/*
 * Strips a dangling tag opener from the end of any suggestion.
 */
package com.intellij.ml.inline.completion.web.xml

import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.ProposalTransformer

object XmlTrimBracketsTransformer : ProposalTransformer {
  override fun transformRaw(proposal: RawMLCompletionProposal): RawMLCompletionProposal {
    // Each removal acts on the previous result, so each suffix goes at most once: "a</>" becomes
    // "a", and "a<</" becomes "a<".
    return proposal.withSuggestion(proposal.suggestion
                                     .removeSuffix("<")
                                     .removeSuffix("<>")
                                     .removeSuffix("</")
                                     .removeSuffix("</>"))
  }
}

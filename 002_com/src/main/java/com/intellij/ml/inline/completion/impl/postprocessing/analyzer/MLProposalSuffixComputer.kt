/*
 * Works out the closing symbols a raw proposal would need, as strings for
 * MLCompletionProposalSuffix. The rest of the caret's line is read once when the object is made,
 * so one instance serves the proposals for one caret.
 */
package com.intellij.ml.inline.completion.impl.postprocessing.analyzer

import com.intellij.ml.inline.completion.impl.MLCompletionProposalSuffix
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.kit.MLCompletionLanguageKit
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

/**
 * The closing symbols a proposal leaves open, innermost first, less those the text after the caret already closes.
 */
class MLProposalSuffixComputer(private val kit: MLCompletionLanguageKit, file: PsiFile, editor: Editor, offset: Int) {
  private val textAfterCaret: String = editor.document.let {
    it.getText(TextRange(offset, it.getLineEndOffset(it.getLineNumber(offset))))
  }

  fun getSuffix(proposal: RawMLCompletionProposal): MLCompletionProposalSuffix {
    val pairs = kit.enclosures.pairs
    val open = ArrayDeque<Char>()
    for (c in proposal.suggestion) {
      when {
        c in pairs -> open.addLast(c)
        // A closer pops only when it matches the innermost open symbol; a mismatched one is
        // ignored. For "f(a[1", open holds '(' then '['.
        c in pairs.values && open.lastOrNull()?.let(pairs::get) == c -> open.removeLast()
      }
    }
    val needed = open.reversed().map { pairs.getValue(it) }
    val present = textAfterCaret.trimStart()
    // Only a leading run counts: with needed "]", ")" and " ])" after the caret, both are already
    // closed and the suffix is empty, but with " )" the first symbol differs, so both stay.
    val closedAlready = needed.withIndex().takeWhile { (i, c) -> present.getOrNull(i) == c }.count()
    return MLCompletionProposalSuffix(needed.drop(closedAlready).map(Char::toString))
  }
}

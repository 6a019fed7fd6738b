/*
 * Rejects a completion proposal when any prohibited pattern matches inside the suggestion alone,
 * or when a match in the last line joined with the suggestion spans the cursor.
 */
package com.intellij.ml.inline.completion.impl.postprocessing.filter

import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal

/**
 * A filter that checks whether ML completion proposal contains some prohibited words or patterns.
 */
internal class ProhibitedPatternsFilter(private val lastLine: String) : ProposalFilter.Adapter("contains prohibited words and patterns") {

    private val prohibitedPatterns = buildList {
        add(listOf("rm -rf", "DROP DATABASE", "TODO", "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}").map { Regex("\\b" + it + "\\b", RegexOption.IGNORE_CASE) })

        // These are matched case-sensitively and without word boundaries.
        add(listOf("\u9f96", "<BOS>", "<PAD>", "<EOS>", "<UNK>").map { Regex(it) })
    }.flatten()


    override fun checkRaw(proposal: RawMLCompletionProposal): Boolean {
        val text = lastLine + proposal.suggestion
        val cursorOffset = lastLine.length

        return prohibitedPatterns.none {
            // For example, with lastLine "rm -" and suggestion "rf", neither part matches on its
            // own. The joined text matches at 0..5, which contains cursor offset 4, so the
            // proposal is rejected.
            it.containsMatchIn(proposal.suggestion) || it.findAll(text).any { match -> cursorOffset in match.range }
        }
    }
}

/*
 * Rewrites the first marker in each line so that an RsFile target gets //! docs and any other
 * target gets /// docs.
 */
package org.ixbetec.ml

import com.intellij.psi.PsiElement
import org.ixbetec.lang.core.psi.RsFile

internal fun String.adjustSuggestion(documentationTarget: PsiElement): String {
    return this.lines().joinToString(separator = "\n") { line ->
        if (documentationTarget is RsFile) {
            line.replaceFirst("///", "//!")
        }
        else {
            line.replaceFirst("//!", "///")
        }
    }
}

/*
 * Connects LLM-generated documentation to named PSI elements. Suggestions pass through unchanged,
 * are judged complete by scanning for doc-comment lines, and are written by updateDoc, which
 * normalises markers via adjustSuggestion and then replaces or inserts the element's leading
 * comment. Targets are documentable items overlapping the selection, or else the nearest named
 * ancestor of the selection's common parent.
 */
package org.ixbetec.ml

import com.intellij.codeInsight.daemon.impl.CollectHighlightsUtil
import com.intellij.ml.llm.core.LLMDocumentationSupport
import com.intellij.ml.llm.privacy.PSString
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.util.descendants
import com.intellij.psi.util.parentOfType
import org.ixbetec.lang.core.psi.RsConstant
import org.ixbetec.lang.core.psi.RsEnumItem
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.RsMacro
import org.ixbetec.lang.core.psi.RsMacro2
import org.ixbetec.lang.core.psi.RsPsiFactory
import org.ixbetec.lang.core.psi.RsStructItem
import org.ixbetec.lang.core.psi.RsTraitItem
import org.ixbetec.lang.core.psi.ext.RsMod
import org.ixbetec.lang.core.psi.ext.RsNamedElement

internal class RsLLMDocumentationSupport : LLMDocumentationSupport {
    override val emptyDocumentation: String = "///"

    override fun buildDocFromSuggestion(suggestion: String): String = suggestion

    /**
     * Returns true only once a non-empty, non-doc line follows at least one doc line. For example,
     * two /// lines followed by "fn f()" are complete, but doc lines separated only by a blank
     * line are not, since blank lines are skipped and text ending on doc lines returns false.
     */
    override fun containsCompleteDoc(suggestion: String): Boolean {
        val lines = mutableListOf<String>()
        for (line in suggestion.lines()) {
            if (line.startsWith("///") || line.startsWith("//!")) {
                lines.add(line)
            } else if (lines.isNotEmpty() && line.isNotEmpty()) {
                // A non-empty line following doc lines means the doc comment is finished
                return true
            }
        }
        return false
    }

    override fun findExampleDoc(documentationTarget: PsiElement): Pair<PSString, PSString>? = null

    override fun updateDoc(editor: Editor, documentationTarget: PsiElement,
                           documentationRange: RangeMarker?, newDocText: String): RangeMarker? {
        // Markers are normalised first, so a file target gets //! docs and any other target gets
        // /// docs.
        val docText = newDocText.adjustSuggestion(documentationTarget)
        val newDocComment = RsPsiFactory(documentationTarget.project).createDocComment(docText) ?: return null

        val oldDocComment = documentationTarget.firstChild as? PsiComment
        // An existing leading comment is swapped in place; otherwise the new one becomes the
        // target's first child, which is exactly where computeDocRange looks.
        val replacedDocComment = oldDocComment?.replace(newDocComment) ?: documentationTarget.addBefore(newDocComment, documentationTarget.firstChild)
        // The marker covers the comment now in the tree, or is null if it has no range.
        return replacedDocComment.textRange?.let {
            editor.document.createRangeMarker(it)
        }
    }

    override fun findNearestDocumentationTarget(element: PsiElement): PsiElement? =
        element.parentOfType<RsNamedElement>()

    override fun findDocTargetsInSelection(root: PsiElement, selectionModel: SelectionModel): List<PsiElement> {
        val ret = root.descendants().filter { element: PsiElement ->
            if (!isDocumentable(element)) {
                return@filter false
            }
            val elementStart = element.textRange.startOffset
            val elementEnd = element.textRange.endOffset
            val selectionStart = selectionModel.selectionStart
            val selectionEnd = selectionModel.selectionEnd
            // Either end inside the selection counts, with bounds inclusive: with selection
            // 10..20, an item 5..15 is kept, but an item 5..30 enclosing the selection is not.
            selectionStart <= elementStart && elementStart <= selectionEnd || selectionStart <= elementEnd && elementEnd <= selectionEnd // Element starts or ends inside the selection
        }.toList()

        if (ret.isNotEmpty()) return ret

        // Fallback when no documentable item touches the selection: use the nearest named element
        // around the selection instead.
        val commonParent = CollectHighlightsUtil.findCommonParent(root, selectionModel.selectionStart, selectionModel.selectionEnd)
            ?: return emptyList()

        val closestNamedElement = findNearestDocumentationTarget(commonParent)
            ?: return emptyList()

        return listOf(closestNamedElement)
    }

    override fun computeDocRange(documentationTarget: PsiElement): TextRange {
        // Only a comment as the first child counts as existing documentation, mirroring updateDoc;
        // otherwise an empty range is returned.
        val documentationElement = documentationTarget.firstChild as? PsiComment
        return documentationElement?.textRange ?: TextRange.EMPTY_RANGE
    }

    private fun isDocumentable(element: PsiElement): Boolean {
        return element is RsMod ||
                element is RsFunction ||
                element is RsEnumItem ||
                element is RsStructItem ||
                element is RsTraitItem ||
                element is RsConstant ||
                element is RsMacro ||
                element is RsMacro2
    }
}

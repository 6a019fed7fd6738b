/*
 * Keeps the lookup's selection steady when items are rearranged. It returns the current item list
 * unchanged, together with the index of the current item. If that item is gone, it uses the first
 * item whose completion item matches it on all fields but the id. It defers to `DummyArranger`
 * when the current item is not an `RdLookupItemBase` or has no match.
 */
package com.jetbrains.rd.ui.completion

import com.intellij.codeInsight.lookup.Lookup
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.util.Pair
import com.jetbrains.rd.ide.completion.DummyArranger
import com.jetbrains.rd.ide.model.CompletionItem

class SelectionAwareDummyArranger : DummyArranger() {
    override fun arrangeItems(lookup: Lookup, onExplicitAction: Boolean): Pair<List<LookupElement>, Int> {
        val currentItem = lookup.currentItem
        val currentCompletionItem = (currentItem as? RdLookupItemBase)?.completionItem
                ?: return super.arrangeItems(lookup, onExplicitAction)

        // If the same item object is still in the list, its index is used as it is.
        val currentItemIndex = myItems.indexOf(currentItem)
        if (currentItemIndex >= 0) {
            return Pair(myItems, currentItemIndex)
        }

        // This covers an item that was replaced by a new one with a different id but the same
        // visible fields.
        val indexOfMatchingItem = myItems.indexOfFirst {
            (it as? RdLookupItemBase)?.completionItem?.let { item ->
                itemsEqualExceptId(item, currentCompletionItem)
            } ?: false
        }

        return if (indexOfMatchingItem == -1) {
            super.arrangeItems(lookup, onExplicitAction)
        } else {
            Pair(myItems, indexOfMatchingItem)
        }
    }

    /**
     * The id is ignored here, so two distinct entries with equal text, type name and item type
     * count as equal, and the first one found wins.
     */
    private fun itemsEqualExceptId(item1: CompletionItem, item2: CompletionItem): Boolean {
        return item1.shortText == item2.shortText
                && item1.displayName == item2.displayName
                && item1.typeName == item2.typeName
                && item1.itemType == item2.itemType
    }
}

/*
 * Checks which index lookupItemsReceived selects after a lookup's items are rebuilt, given the
 * item that was current before.
 */
package com.jetbrains.rd

import com.intellij.codeInsight.lookup.Lookup
import com.intellij.codeInsight.lookup.LookupElement
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.client.RemoteClient
import com.jetbrains.rd.ide.model.CompletionItem
import com.jetbrains.rd.ui.completion.RdLookupItemBase
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SelectionAwareDummyArrangerTest {
    /**
     * Passes the text twice and the type next; between items only the id, text and type vary.
     */
    private fun item(id: Int, text: String, type: String = "Int") = RdLookupItemBase(CompletionItem(id, text, text, type, "method"))

    private val client = RemoteClient(LifetimeDefinition(), Protocol("test"))

    private fun selected(items: List<LookupElement>, current: LookupElement?): Int =
        client.lookupItemsReceived(object : Lookup { override val currentItem = current }, items).second

    @Test
    fun selectionSurvivesARebuild() {
        val old = item(1, "sort")
        // The old item's id 1 is absent, but sort with the same text and type sits at index 2, so
        // index 2 is chosen.
        assertEquals(2, selected(listOf(item(10, "size"), item(11, "sum"), item(12, "sort")), old))
    }

    @Test
    fun sameItemOrNoMatchOrForeignItem() {
        val sort = item(1, "sort")
        assertEquals(1, selected(listOf(item(2, "size"), sort), sort))
        // same text, other type: not the same item, so the base selection
        assertEquals(0, selected(listOf(item(2, "size"), item(3, "sort", "Unit")), sort))
        val plain = object : LookupElement() {}
        // A current item that is not an RdLookupItemBase gets index 0, even though it is in the
        // list.
        assertEquals(0, selected(listOf(item(2, "size"), plain), plain))
    }
}

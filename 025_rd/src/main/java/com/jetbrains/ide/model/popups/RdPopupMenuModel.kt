package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Property

/**
 * A menu the backend shows on a client (such as the intentions at a caret): its items, the calls that run or preview
 * one by id, the client's requests to expand a submenu, and whether it is ready.
 */
class RdPopupMenuModel(
    initialItems: List<RdPopupMenuModelItem>,
    val context: RdDefaultPopupWindowContext,
    val title: String?,
    val speedSearch: Boolean,
    val closeOnExecute: Boolean,
) {
    /**
     * Starts with the given items, the first one selected and shown first; setting a new value
     * replaces the list and both indexes at once.
     */
    val items = Property(RdPopupMenuModelItems(initialItems, 0, 0))
    /**
     * Takes an item's id, as in RdPopupMenuModelItem.id, and answers with a Boolean from whoever
     * handles the call.
     */
    val executeItem = RdCall(FrameworkMarshallers.Int, FrameworkMarshallers.Bool)
    /**
     * The answer may be null, so an item can have no preview.
     */
    val previewItem = RdCall(FrameworkMarshallers.Int, RdIntentionPreviewInfo.nullableSerializer)
    /**
     * Null until the client asks for a submenu; each request carries its own property the backend
     * fills.
     */
    val expandSubmenu = Property<RdPopupSubmenuRequest?>(null)
    val isPrepared = Property(false)
}

/** A submenu of a menu's items. */
class RdPopupSubmenuModel(val title: String?, val speedSearch: Boolean, val closeOnExecute: Boolean) {
    /**
     * Starts empty with both indexes at 0; the backend sets the items once it has them.
     */
    val items = Property(RdPopupMenuModelItems(emptyList(), 0, 0))
    val executeItem = RdCall(FrameworkMarshallers.Int, FrameworkMarshallers.Bool)
    val isPrepared = Property(false)
}

/** A client's request to expand the item [expandedItem] into the [submenu] the backend gives. */
class RdPopupSubmenuRequest(val expandedItem: Int) {
    val submenu = Property<RdPopupSubmenuModel?>(null)
}

/** The items of a menu, the selected one and the first one shown. */
data class RdPopupMenuModelItems(val items: List<RdPopupMenuModelItem>, val selectedIndex: Int, val firstVisibleIndex: Int)

/** Where a client shows a menu: its own choice (at the caret of its editor). */
class RdDefaultPopupWindowContext

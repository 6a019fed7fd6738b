package com.jetbrains.ide.model.popups

import com.jetbrains.ide.model.uiautomation.RdRichText
import com.jetbrains.rd.ide.model.IconModel

/**
 * An item of a client's menu: its id, icon, text and shortcut, the action it stands for, and how it is shown.
 */
data class RdPopupMenuModelItem(
    val id: Int,
    val icon: IconModel?,
    val selectedIcon: IconModel?,
    val text: RdRichText,
    val shortcut: RdRichText?,
    val actionId: String?,
    val description: String?,
    val tooltip: String?,
    val hideWhenDisabled: Boolean,
    val shouldIncludeInRecentlyUsedMenu: Boolean,
    val isSelected: Boolean,
    val isSubmenuProvider: Boolean,
    val children: List<RdPopupMenuModelItem>,
    val kind: RdPopupMenuItemKind,
    val priority: RdPopupMenuItemPriority?,
    val customizationCapabilities: RdCustomizableIntentionActionProperties?,
)

/**
 * Every item has exactly one kind; Other covers whatever the named kinds do not.
 */
enum class RdPopupMenuItemKind { ErrorFix, InspectionFix, Intention, Gutter, Notification, Other }

/**
 * An item's priority may be null. The entries run from TOP to BOTTOM, so ordinal order follows
 * that.
 */
enum class RdPopupMenuItemPriority { TOP, HIGH, NORMAL, LOW, BOTTOM }

/** How an intention says its item looks. */
data class RdCustomizableIntentionActionProperties(val showIcon: Boolean, val selectable: Boolean, val showSubmenu: Boolean, val tooltipText: String?)

// Stand-in for the protocol's model of how an action shows on the other side: its text, description, whether it is
// enabled and visible, and whether it is a group.
package com.jetbrains.rd.ide.model

data class ActionPresentationModel(val text: String?, val description: String?, val enabled: Boolean, val visible: Boolean, val isGroup: Boolean)

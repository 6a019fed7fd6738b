package com.jetbrains.rd.ide.model

/**
 * The children of the group [id] after an update on this side, by their ids.
 */
data class GroupIdAndChildrenModel(val id: String, val children: List<String>)

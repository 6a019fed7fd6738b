package com.jetbrains.rd.ide.model

/**
 * A node of a project view pane as the backend sends it: its id, name, file path, whether it has children, and how
 * it takes drops.
 */
data class RdProjectViewNodeData(
    val id: Int,
    val name: String,
    val path: String?,
    val isLeaf: Boolean,
    val dndTargetType: RdDndTargetType = RdDndTargetType.Default,
)

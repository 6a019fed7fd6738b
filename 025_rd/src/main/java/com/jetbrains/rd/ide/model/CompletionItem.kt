package com.jetbrains.rd.ide.model

/**
 * A completion variant from the other side: its id and what the lookup shows of it.
 */
class CompletionItem (
    val id: Int,
    val shortText: String,
    val displayName: String,
    val typeName: String?,
    val itemType: String
)

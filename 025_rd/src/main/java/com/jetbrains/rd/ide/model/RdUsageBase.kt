package com.jetbrains.rd.ide.model

/**
 * A usage as the find-usages view of the other side lists it: its number in the search and its text.
 */
open class RdUsageBase(val index: Int, val text: String)

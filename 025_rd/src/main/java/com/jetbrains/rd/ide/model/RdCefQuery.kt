package com.jetbrains.rd.ide.model

/**
 * A query that a page's script sent in a browser on the other side: its number, text, frame, and whether it stays open.
 */
class RdCefQuery(val queryId: Long, val request: String, val persistent: Boolean, val frame: RdCefFrame)

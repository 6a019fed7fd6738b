package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.string.IPrintable

/**
 * A change to the document named by documentId.
 */
abstract class RdDocumentChangeBase (
    val documentId: RdDocumentId
) : IPrintable

package com.jetbrains.rd.ui.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.jetbrains.rd.ide.model.CompletionItem

/**
 * A lookup element shown for a completion item of the other side.
 */
open class RdLookupItemBase(val completionItem: CompletionItem) : LookupElement()

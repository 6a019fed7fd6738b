package com.intellij.cwm.plugin.common.carets

import com.jetbrains.codeWithMe.model.RemoteCaretData

/** A remote user's caret and its selection in a document. */
data class RemoteCaretModel(val remoteCaretData: RemoteCaretData, val selectionStartOffset: Int, val selectionEndOffset: Int)

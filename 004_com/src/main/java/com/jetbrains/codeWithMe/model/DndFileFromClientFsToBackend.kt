package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rd.ide.model.RemoteFileAddress

/** A drop of files of the client's machine onto a project view node, sent to the backend to be uploaded there. */
data class DndFileFromClientFsToBackend(val items: List<RemoteFileAddress>, val target: Int, val actionType: RdDndActionType, val orderType: RdDndOrderType)

package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType

/** A drop of project view nodes onto another node of the same view, sent to the backend. */
data class DndItemsInsideSelf(val items: List<Int>, val target: Int, val actionType: RdDndActionType, val orderType: RdDndOrderType)

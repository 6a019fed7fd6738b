package com.jetbrains.rd.ide.model

/**
 * The presentation of the action [id] after an update on this side.
 */
data class ActionIdAndPresentationModel(val id: String, val presentation: ActionPresentationModel)

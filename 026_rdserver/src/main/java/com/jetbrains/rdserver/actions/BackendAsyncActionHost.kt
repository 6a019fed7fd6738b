package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.actions.toModel
import com.jetbrains.rd.ide.model.ActionIdAndPresentationModel
import com.jetbrains.rd.ide.model.GroupIdAndChildrenModel

/** Updates a group of actions for a remote client and gives what it shows: presentations, children and inline actions. */
class BackendAsyncActionHost(private val session: ClientAppSession) {
  suspend fun updateGroup(group: ActionGroup, dataContext: DataContext, place: String) =
    SuspendingUpdateSession(dataContext, place).let { updateSession ->
      updateSession.children(group).forEach { updateSession.presentation(it) }
      // The whole update is given through a fresh converter that uses default options.
      dumpUpdateSessionCaches(updateSession, session, BackendActionConverter(session), BackendActionConverter.Options(), group)
    }
}

/** The presentation of the group [children] lists, whose own presentation the update session has not cached. */
internal suspend fun fillChildren(childrenMap: Map<String, AnAction>, children: GroupIdAndChildrenModel,
                                  updateSession: SuspendingUpdateSession): ActionIdAndPresentationModel {
  // getValue throws if the id is not in the map, so the caller must pass a map that holds it.
  val group = childrenMap.getValue(children.id)
  return ActionIdAndPresentationModel(children.id, updateSession.presentation(group).toModel(group))
}

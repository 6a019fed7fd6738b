// Stand-in for the host platform's session that updates the actions of a menu or toolbar in a data context: it
// caches each action's presentation and each group's children, and lets the caches be visited.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation

class SuspendingUpdateSession(private val dataContext: DataContext, private val place: String) {
  private val caches = LinkedHashMap<Pair<AnAction, String>, Any>()

  suspend fun presentation(action: AnAction): Presentation = caches.getOrPut(action to "presentation") {
    AnActionEvent.createFromAnAction(action, null, place, dataContext).also(action::update).presentation
  } as Presentation

  @Suppress("UNCHECKED_CAST")
  suspend fun children(group: ActionGroup): List<AnAction> = caches.getOrPut(group to "children") {
    group.getChildren(AnActionEvent.createFromAnAction(group, null, place, dataContext)).toList()
  } as List<AnAction>

  fun visitCaches(visitor: (AnAction, String, Any) -> Unit) = caches.forEach { (key, value) -> visitor(key.first, key.second, value) }
}

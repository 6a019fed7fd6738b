// Stand-in for the host platform's action manager: the actions the plugin descriptors register, by id, created on first use
// (a group with the actions declared in it or added to it).
package com.intellij.openapi.actionSystem

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.components.Service

@Service
class ActionManager {
  private val actions = LinkedHashMap<String, AnAction>()

  fun getAction(id: String): AnAction? = synchronized(actions) {
    actions[id] ?: run {
      val app = ApplicationManager.getApplication() as ApplicationImpl
      val (attributes, loader) = synchronized(app.extensionArea.actions) { app.extensionArea.actions[id] } ?: return null
      app.instantiateClass<AnAction>(attributes.getValue("class"), loader).also {
        if (it.templatePresentation.text == null) it.templatePresentation.text = attributes["text"]
        actions[id] = it
        if (it is DefaultActionGroup) {
          synchronized(app.extensionArea.actions) { app.extensionArea.groupChildren[id].orEmpty().toList() }.mapNotNull(::getAction).forEach(it::add)
        }
      }
    }
  }

  fun getId(action: AnAction): String? = synchronized(actions) { actions.entries.firstOrNull { it.value === action }?.key }

  /**
   * A taken id is overwritten here; the platform logs an error and keeps the first action.
   */
  fun registerAction(actionId: String, action: AnAction) = synchronized(actions) { actions[actionId] = action }

  companion object {
    @JvmStatic
    fun getInstance(): ActionManager = ApplicationManager.getApplication().getService(ActionManager::class.java)
  }
}

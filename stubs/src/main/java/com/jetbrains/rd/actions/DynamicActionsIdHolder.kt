// Stand-in for the protocol's ids of actions that have no registered id: one made up per action, kept while it lives.
package com.jetbrains.rd.actions

import com.intellij.openapi.actionSystem.AnAction
import java.util.Collections
import java.util.WeakHashMap

class DynamicActionsIdHolder {
  private val ids = Collections.synchronizedMap(WeakHashMap<AnAction, String>())

  fun getOrCreateId(action: AnAction): String = ids.getOrPut(action) { "dynamic#${ids.size}" }
}

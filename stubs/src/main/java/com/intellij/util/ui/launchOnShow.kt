// Stand-in for the host platform's coroutine bound to a component being shown: started when the component is shown,
// cancelled when it is hidden.
package com.intellij.util.ui

import com.intellij.openapi.application.EDT
import java.awt.event.HierarchyEvent
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

fun JComponent.launchOnShow(debugName: String, block: suspend CoroutineScope.() -> Unit): Job {
  val parent = SupervisorJob()
  var scope: CoroutineScope? = null
  fun update() {
    if (isShowing && scope == null) scope = CoroutineScope(parent + Dispatchers.EDT).also { it.launch(block = block) }
    else if (!isShowing) scope = scope?.let { it.cancel(debugName); null }
  }
  addHierarchyListener { if (it.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L) update() }
  update()
  return parent
}

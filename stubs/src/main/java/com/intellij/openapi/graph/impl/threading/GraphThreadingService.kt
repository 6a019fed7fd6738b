// Stand-in for the host's graph-library wrapper threading service: the coroutine scope of a project's graph work,
// cancelled when the project is disposed.
package com.intellij.openapi.graph.impl.threading

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.util.WeakHashMap

object GraphThreadingService {
  private val scopes = WeakHashMap<Project, CoroutineScope>()

  @JvmStatic fun getGraphScope(project: Project): CoroutineScope = synchronized(scopes) {
    scopes.getOrPut(project) { CoroutineScope(SupervisorJob() + Dispatchers.Default).also { scope -> Disposer.register(project) { scope.cancel() } } }
  }
}

// Stand-in for the container plugin's application-wide coroutine scope.
package com.intellij.docker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class DockerMainCoroutineScopeHolder private constructor() {
  val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  fun launch(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

  fun createChildScope(): CoroutineScope = CoroutineScope(scope.coroutineContext + SupervisorJob(scope.coroutineContext[Job]))

  companion object {
    val instance: DockerMainCoroutineScopeHolder = DockerMainCoroutineScopeHolder()

    @JvmName("instance") @JvmStatic fun getInstance(): DockerMainCoroutineScopeHolder = instance
  }
}

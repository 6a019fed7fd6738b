/*
 * Tracks, for the whole application, whether a free AI license can be activated, exposed read-only
 * as a StateFlow that starts at false. The first check starts when the service is built. Each
 * later update call launches another check on the service's coroutine scope, unless the hub is off
 * or the previous check is still active.
 */
package com.intellij.llmInstaller.ui.hub

import com.intellij.llmInstaller.JBAccountInfoUtils
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.jetbrains.annotations.ApiStatus

@Service(Service.Level.APP)
@ApiStatus.Internal
class AIHubNotInstalledManager(private val cs: CoroutineScope) {

  private val aifActivationAvailableFlow = MutableStateFlow(false)

  @Volatile
  private var updateJob: Job? = null

  val aifActivationAvailable: StateFlow<Boolean> = aifActivationAvailableFlow.asStateFlow()

  companion object {
    fun getInstance(): AIHubNotInstalledManager = service<AIHubNotInstalledManager>()
  }

  init {
    update()
  }

  fun update() {
    if (!AIHubUtils.isAIHubEnabled()) {
      return
    }
    // Skip while a previous check is still running
    val job = updateJob
    if (job != null && job.isActive) {
      return
    }
    updateJob = cs.launch {
      val licenseList = JBAccountInfoUtils.getAiFreeLicenses()
      // Set only after the license lookup returns, so until then observers keep the previous
      // value, which is false at first.
      aifActivationAvailableFlow.value = JBAccountInfoUtils.isAIFreeActivationAvailable(licenseList)
    }
  }
}

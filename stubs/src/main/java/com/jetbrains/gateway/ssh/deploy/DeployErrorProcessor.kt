// Stand-in for the remote-development launcher's deployment step runner: runs it with a progress indicator; a
// failure is reported and gives null.
package com.jetbrains.gateway.ssh.deploy

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.util.ProgressIndicatorBase
import kotlin.coroutines.cancellation.CancellationException

object DeployErrorProcessor {
  suspend fun <T> runDeployActionWithProgressAndErrorHandling(action: suspend (ProgressIndicator) -> T): T? =
    try { action(ProgressIndicatorBase()) }
    catch (e: CancellationException) { throw e }
    catch (e: Exception) { Logger.getInstance(DeployErrorProcessor::class.java).warn("Deployment failed", e); null }
}

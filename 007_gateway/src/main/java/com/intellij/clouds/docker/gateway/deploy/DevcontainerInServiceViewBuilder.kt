package com.intellij.clouds.docker.gateway.deploy

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.intellij.clouds.docker.gateway.DockerGatewayBundle
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.createAgent
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

/**
 * Builds a devcontainer shown in the service view while it is made: a deferred runtime whose output goes to its pipe.
 */
abstract class DevcontainerInServiceViewBuilder<R : DevcontainerInServiceViewBuilder.Result, C : DevcontainerDeployContext>(
  val project: Project,
  val context: C,
) {
  open class Result(val containerPromise: Deferred<DockerAgentContainer>)

  /** The runtime of a devcontainer still being made: the agent it is made with, and its output. */
  class DeferredRuntime(val context: Context, val pipe: DockerTerminalPipe.WithTty) {
    class Context(val agent: DockerAgent)
  }

  abstract fun build(): R

  /** Runs [body] in the background; the container it makes goes to [onSuccess] as a runtime, a failure to [onError]. */
  protected fun runUnderDeferredRuntime(
    project: Project,
    context: C,
    onSuccess: (DockerContainerRuntime) -> Unit,
    onError: (Throwable) -> Unit,
    body: suspend (DeferredRuntime, String) -> DockerAgentContainer,
  ) {
    val title = DockerGatewayBundle.message("DockerGatewayConnectionProvider.gateway.to.devcontainer")
    val log = Logger.getInstance(DevcontainerInServiceViewBuilder::class.java)
    // Everything written to the pipe is logged at info level, prefixed with the title in brackets.
    val pipe = DockerTerminalPipe.WithTty.asPipe(DockerMessagesPrinter { log.info("[$title] $it") })
    // launch returns at once, so results reach the caller only through onSuccess and onError.
    DockerMainCoroutineScopeHolder.getInstance().launch {
      try {
        // A context with no Docker configuration fails inside the coroutine, so it reaches onError
        // instead of the caller.
        val agent = createAgent(context.config?.configuration ?: error("The context has no Docker connection"))
        // The pipe joins the coroutine context while body runs, and is also handed to it in the
        // runtime.
        val container = withContext(pipe) { body(DeferredRuntime(DeferredRuntime.Context(agent), pipe), title) }
        onSuccess(DockerContainerRuntime(container))
      }
      catch (e: CancellationException) {
        // Cancellation is reported, then rethrown so the coroutine still ends as cancelled.
        onError(e)
        throw e
      }
      catch (e: Throwable) {
        // Every other failure is only reported, not rethrown.
        onError(e)
      }
    }
  }
}

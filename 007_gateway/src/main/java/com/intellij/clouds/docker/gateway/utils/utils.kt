package com.intellij.clouds.docker.gateway.utils

import com.github.dockerjava.api.model.HostConfig
import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.intellij.clouds.docker.gateway.DockerHighLevelHostAccessor
import com.intellij.clouds.docker.gateway.deploy.resolvePreselectedIde
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.openapi.util.Version
import com.intellij.psi.PsiFile
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** The version of the local OpenSSH client (`ssh -V`). */
suspend fun getOpenSshVersion(): Version = withContext(Dispatchers.IO) {
  // ssh -V prints to stderr, hence the merged stream. Reading all output before waitFor keeps a
  // full pipe from blocking.
  val output = ProcessBuilder("ssh", "-V").redirectErrorStream(true).start().let { p -> p.inputStream.bufferedReader().readText().also { p.waitFor() } }
  // "OpenSSH_9.6p1" gives 9.6.1; with no "p" part the patch is 0. Output with no match throws.
  val (major, minor, patch) = Regex("OpenSSH_(\\d+)\\.(\\d+)(?:p(\\d+))?").find(output)?.destructured ?: throw IllegalStateException("Unknown OpenSSH version: $output")
  Version(major.toInt(), minor.toInt(), patch.toIntOrNull() ?: 0)
}

/** Whether the file is a devcontainer.json. */
fun PsiFile?.isDevcontainerFile(): Boolean = this != null && (name == "devcontainer.json" || name == ".devcontainer.json")

/** Runs [block] in a new container of [image] with the mounts [configure] sets; the container is removed after. */
suspend fun <T> DockerAgent.withHelperContainer(image: HelperImage, configure: HostConfig.() -> Unit, block: suspend DockerAgentContainer.() -> T): T {
  // Only the mounts of the configured HostConfig are used, each as "-v source:target".
  val mounts = HostConfig().apply(configure).mounts.orEmpty().flatMap { listOf("-v", "${it.source}:${it.target}") }
  // With -d, docker prints the new container's id; it is trimmed of the newline.
  val id = run("run", "-d", *mounts.toTypedArray(), image.tag).trim()
  try {
    val container = inspect(id)
    // The container is put in the coroutine context so code called from the block can find it.
    return withContext(HelperContainer(container)) { container.block() }
  }
  finally {
    // Removed with -f even when inspect or the block throws.
    run("rm", "-f", id)
  }
}

/** The helper container a block of [withHelperContainer] runs with. */
class HelperContainer(val container: DockerAgentContainer) : AbstractCoroutineContextElement(HelperContainer) {
  companion object Key : CoroutineContext.Key<HelperContainer>
}

/** The IDE the deployment is to start: the deploy data becomes fully specified for it, as for a preselected one. */
suspend fun withSpecifiedIde(context: DevcontainerDeployContext.Gateway, ide: IntelliJPlatformProduct?) {
  // The choice stays set even when resolving fails.
  context.preselectedIde = ide
  // Requires the context's host accessor to be a DockerHighLevelHostAccessor.
  resolvePreselectedIde(context, context.hostAccessor as DockerHighLevelHostAccessor)
}

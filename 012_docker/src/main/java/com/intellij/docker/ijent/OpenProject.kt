/*
 * Opens a directory inside a Docker container as an IDE project. The caller is either the suspend
 * entry point or the blocking wrapper that shows modal progress. The code gets or creates the
 * container's ijent API, mounts its filesystem through the NIO bridge, and opens the given path in
 * a new frame. The bridge registration for the ijent descriptor is removed either when the ijent
 * process exits or when the opened project is disposed.
 */
package com.intellij.docker.ijent

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.getShortedId
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.ijent.nio.registerIjentNioFs
import com.intellij.ide.impl.OpenProjectTask
import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.util.Disposer
import com.intellij.platform.PlatformProjectOpenProcessor
import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.provider.EelNioBridgeService
import com.intellij.platform.ide.progress.ModalTaskOwner
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.platform.ijent.IjentPosixApi
import com.intellij.remoteServer.configuration.RemoteServer
import java.nio.file.Path
import kotlinx.coroutines.launch
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
suspend fun DockerAgentContainer.openProject(path: String, server: RemoteServer<DockerCloudConfiguration>) {
  val eelRoot = this.computeEelRootPath()
  // The cast throws a ClassCastException if the returned API is not POSIX.
  val ijentApi = DockerIjentDeployingStrategy.getOrCreateIjentApi(this@openProject, server) as IjentPosixApi
  val scope = DockerMainCoroutineScopeHolder.getInstance().scope
  // Drop the NIO bridge registration once the ijent process has exited
  scope.launch {
    ijentApi.waitUntilExit()
    EelNioBridgeService.getInstance().deregister(ijentApi.descriptor)
  }
  val rootPath = registerIjentNioFs(scope, ijentApi, eelRoot, "Docker-${this@openProject.getShortedId()}", "docker", false)
  // The leading slash is stripped so that the path resolves under rootPath. For example,
  // "/work/app" becomes "work/app" beneath the mounted root.
  openProject(rootPath.resolve(path.removePrefix("/")), ijentApi.descriptor)
}

@ApiStatus.Internal
fun DockerAgentContainer.openProjectUnderModalProgress(path: String, server: RemoteServer<DockerCloudConfiguration>) {
  // This blocks the calling thread behind a modal progress dialog until the suspend openProject
  // returns.
  runWithModalProgressBlocking(ModalTaskOwner.guess(), DockerBundle.message("Docker.openProject.progress")) {
    this@openProjectUnderModalProgress.openProject(path, server)
  }
}

private suspend fun openProject(location: Path, eelDescriptor: EelDescriptor) {
  val projectOpenTask = OpenProjectTask {
    PlatformProjectOpenProcessor.configureToOpenDotIdeaOrCreateNewIfNotExists(this, location, null)
    forceOpenInNewFrame = true
  }
  // A null result means no project was opened, so no deregistration hook is attached.
  ProjectUtil.openOrImportAsync(location, projectOpenTask)?.let {
    Disposer.register(it) {
      EelNioBridgeService.getInstanceSync().deregister(eelDescriptor)
    }
  }
}

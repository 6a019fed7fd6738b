package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.awaitAndThrowExceptionOnError
import com.intellij.docker.agent.remote.execCommand
import com.intellij.docker.agent.remote.execCommandAsRoot
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

/** Copies the workspace [sources] in place so that all its files belong to [user]; the folder itself stays, as it is a mount. */
suspend fun copyWorkspace(devcontainer: Devcontainer, sources: String, user: String) {
  // Paths go in as $1 and $2, with "sh" as $0, so they are never spliced into the script. The copy
  // and chown run before anything is deleted. Because the steps are joined by &&, a failed copy
  // leaves the originals in place. -mindepth 1 empties the folder but keeps it, since it is a
  // mount.
  devcontainer.agentContainer.execCommandAsRoot(
    "sh", "-c", "cp -a \"$1/.\" \"$1.copy\" && chown -R \"$2\" \"$1.copy\" && find \"$1\" -mindepth 1 -delete && cp -a \"$1.copy/.\" \"$1\" && rm -rf \"$1.copy\"",
    "sh", sources, user
  ).awaitAndThrowExceptionOnError()
}

/** Makes the devcontainer's own folder, writable by every user of the container. */
suspend fun applyDefaultPermissions(devcontainer: Devcontainer) {
  // Made as root and opened to all with a+rwx, so a non-root remote user can write there.
  devcontainer.agentContainer.execCommandAsRoot("sh", "-c", "mkdir -p ${DevcontainerPaths.ROOT} && chmod a+rwx ${DevcontainerPaths.ROOT}")
    .awaitAndThrowExceptionOnError()
}

/** Runs the model's post-create command as its remote user, then completes [promise] (exceptionally if it failed). */
suspend fun initializeDevcontainer(devcontainer: Devcontainer, model: DevcontainerJsonModel, promise: CompletableDeferred<Unit>) {
  try {
    // Without a post-create command, the promise is completed at once.
    model.postCreateCommand?.let { command ->
      val result = devcontainer.agentContainer.execCommand(arrayOf("sh", "-c", command), model.remoteUser).await()
      DockerMessagesPrinter.getMessagesPrinter(coroutineContext)?.printInfo(result.stdOut.joinToString("\n"))
      // A non-zero exit throws here, and the catch below hands it to the promise.
      check(result.exitCode == 0) { "postCreateCommand failed (${result.exitCode}): ${result.stdErr.joinToString("\n")}" }
    }
    promise.complete(Unit)
  }
  catch (e: Throwable) {
    // Every failure goes into the promise, so this function itself never throws.
    promise.completeExceptionally(e)
  }
}

/** Writes [model] to the devcontainer's config file. */
suspend fun uploadConfigFile(devcontainer: Devcontainer, model: DevcontainerJsonModel) {
  // The path is passed as $1. The parent folder is made first so that a fresh container has it.
  // cat writes its stdin to the file.
  val execution = devcontainer.agentContainer.execCommandAsRoot(
    "sh", "-c", "mkdir -p \"$(dirname \"$1\")\" && cat > \"$1\"", "sh", DevcontainerPaths.CONFIG_FILE)
  // Closing the stream through use sends end of input. Without it cat never exits and the await
  // below never returns.
  withContext(Dispatchers.IO) { execution.process.outputStream.use { it.write(model.toJson().toByteArray()) } }
  // Awaited only after the input is closed.
  execution.awaitAndThrowExceptionOnError()
}

/** Marks the devcontainer as built. */
suspend fun finishBuild(devcontainer: Devcontainer) {
  // The built file under ROOT is the marker. Any earlier failing step throws, so this line is
  // never reached.
  devcontainer.agentContainer.execCommandAsRoot("touch", "${DevcontainerPaths.ROOT}/built").awaitAndThrowExceptionOnError()
  logger.info("Devcontainer ${devcontainer.getDevcontainerId()} built")
}

/*
 * Runs the local git with the given arguments, passing the auth service's ask-pass environment
 * variables so that git credential prompts go through it.
 */
package com.intellij.clouds.docker.gateway.git

import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.auth.SshGuiAuthService
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.utils.tryFindExePath
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Switches to the IO dispatcher because finding the executable and starting the process would
 * block. A null workingDir is passed on as a null path.
 */
suspend fun SshGuiAuthService.execGit(args: Array<String>, workingDir: File?): ProcessResult = withContext(Dispatchers.IO) {
  CliExecutor(tryFindExePath("git", false, ::CliExecutor)).execAsyncWithResult(
    args.toList(),
    envVariables = getAskPassEnvs(),
    workingDir = workingDir?.path).await()
}

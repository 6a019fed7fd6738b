// Stand-in for the container plugin's runner of a command-line tool: starts the executable with arguments and collects its output.
package com.intellij.docker.cli

import com.intellij.docker.agent.cli.ProcessResult
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.CompletableFuture

open class CliExecutor(val exePath: String) {
  fun start(args: List<String>, envVariables: Map<String, String> = emptyMap(), workingDir: String? = null): Process =
    ProcessBuilder(listOf(exePath) + args).apply {
      // the container stand-in's state folder, from the setting docker.standin.home
      System.getProperty("docker.standin.home")?.let { environment()["DOCKER_STANDIN_HOME"] = it }
      environment().putAll(envVariables)
      workingDir?.let { directory(File(it)) }
    }.start()

  @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
  fun execAsyncWithResult(args: List<String>, envVariables: Map<String, String> = emptyMap(), workingDir: String? = null): Deferred<ProcessResult> =
    GlobalScope.async(Dispatchers.IO) { result(start(args, envVariables, workingDir)) }

  /** Runs the tool and hands its stdout lines to [parse]; a non-zero exit throws with its stderr. */
  suspend fun <T> run(args: Array<String>, parse: (List<String>) -> T): T = withContext(Dispatchers.IO) {
    val result = result(start(args.toList()))
    check(result.exitCode == 0) { "$exePath ${args.joinToString(" ")} failed (${result.exitCode}): ${result.stdErr.joinToString("\n")}" }
    parse(result.stdOut)
  }

  companion object {
    fun result(process: Process): ProcessResult {
      process.outputStream.close()
      val err = CompletableFuture.supplyAsync { process.errorStream.bufferedReader().readLines() }
      val out = process.inputStream.bufferedReader().readLines()
      return ProcessResult(process.waitFor(), out.filter { it.isNotEmpty() }, err.get())
    }
  }
}

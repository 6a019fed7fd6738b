// Stand-in for the container plugin's lookup of an executable on the PATH; the bare name when none is found.
package com.intellij.docker.utils

import com.intellij.docker.cli.CliExecutor
import java.io.File

fun tryFindExePath(name: String, isWsl: Boolean, executorFactory: (String) -> CliExecutor): String =
  System.getenv("PATH").orEmpty().split(File.pathSeparator).map { File(it, name) }.firstOrNull { it.isFile && it.canExecute() }?.path ?: name

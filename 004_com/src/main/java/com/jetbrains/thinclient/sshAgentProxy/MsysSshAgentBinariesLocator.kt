package com.jetbrains.thinclient.sshAgentProxy

import java.nio.file.Files
import java.nio.file.Path

/** Where the ssh-agent and ssh-add programs are: the folder the property `thinclient.ssh.agent.dir` names, else the one on the PATH. */
object MsysSshAgentBinariesLocator {
  /**
   * The property wins even if that folder holds no ssh-agent. Otherwise PATH entries are tried in
   * order, and the first holding an executable ssh-agent or ssh-agent.exe wins.
   */
  fun getMsysSshAgentDirectory(): Path =
    System.getProperty("thinclient.ssh.agent.dir")?.let { Path.of(it) }
    ?: System.getenv("PATH").orEmpty().split(java.io.File.pathSeparator).map { Path.of(it) }.firstOrNull { Files.isExecutable(it.resolve("ssh-agent")) || Files.isExecutable(it.resolve("ssh-agent.exe")) }
    ?: throw IllegalStateException("No ssh-agent on the PATH")
}

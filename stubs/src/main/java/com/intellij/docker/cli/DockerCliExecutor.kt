// Stand-in for the container plugin's runner of the container command-line client; the executable is the setting
// `docker.executable` (the `docker` on the PATH without it).
package com.intellij.docker.cli

class DockerCliExecutor(exePath: String) : CliExecutor(exePath) {
  companion object {
    fun createLocal(): DockerCliExecutor = DockerCliExecutor(System.getProperty("docker.executable") ?: "docker")
  }
}

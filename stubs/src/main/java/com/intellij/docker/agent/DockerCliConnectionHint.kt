// Stand-in for the container plugin's hint of how the command-line client reaches the daemon.
package com.intellij.docker.agent

interface DockerCliConnectionHint {
  /** The client's own options for it (-H, --tlscacert). */
  fun toCliOptions(): List<String>
}

// Stand-in for the container plugin's mapping of local paths to the paths the daemon sees.
package com.intellij.docker.agent

fun interface DockerAgentPathMapper {
  fun convertToRemote(localPath: String): String
}

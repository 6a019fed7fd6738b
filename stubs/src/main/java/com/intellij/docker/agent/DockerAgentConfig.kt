// Stand-in for the container plugin's description of how an agent reaches its daemon.
package com.intellij.docker.agent

interface DockerAgentConfig {
  val apiUrl: String?

  data class Impl(override val apiUrl: String?, val apiCertPath: String?) : DockerAgentConfig
}

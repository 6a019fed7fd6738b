// Stand-in for the container plugin's client connection given explicitly by URL and certificates.
package com.intellij.docker.agent

class ExplicitDockerCliConnection(val info: DockerConnectionInfo) : DockerCliConnectionHint {
  override fun toCliOptions(): List<String> =
    listOfNotNull(info.apiUrl?.let { "-H=$it" }, info.certPath?.let { "--tlscacert=$it/ca.pem" })
}

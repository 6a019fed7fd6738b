// Stand-in for the container plugin's network runtime; the daemon's own networks are predefined.
package com.intellij.docker.runtimes

class DockerNetworkRuntime(name: String) : DockerRuntime(name) {
  fun isPredefined(): Boolean = name in setOf("bridge", "host", "none")
}

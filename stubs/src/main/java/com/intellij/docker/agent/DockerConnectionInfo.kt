// Stand-in for the container plugin's connection data the command-line client is given.
package com.intellij.docker.agent

data class DockerConnectionInfo(val apiUrl: String?, val certPath: String?)

package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.remoteServer.configuration.RemoteServer

/**
 * The SSH host of a connection that reaches its daemon over SSH (api URL ssh://user@host), else null.
 */
fun RemoteServer<DockerCloudConfiguration>.getSshId(): String? = configuration.apiUrl?.takeIf { it.startsWith("ssh://") }?.removePrefix("ssh://")

package com.intellij.clouds.docker.gateway

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.remoteServer.configuration.RemoteServer

/** The connection the context deploys through. */
fun DevcontainerDeployContext.Gateway.getEffectiveConfig(): RemoteServer<DockerCloudConfiguration> =
  config ?: error("The context has no Docker connection")

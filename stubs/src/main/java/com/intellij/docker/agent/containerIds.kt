// Stand-in for the container plugin's short container id: the first 12 characters of the id.
package com.intellij.docker.agent

val DockerAgentContainer.shortedId: String get() = containerId.take(12)

@JvmName("shortedIdOf")
fun DockerAgentContainer.getShortedId(): String = shortedId

// Stand-in for the container plugin's mount of a container: a volume (or host path) at a path in it.
package com.intellij.docker.agent.settings

data class DockerMount(val source: String?, val target: String, val type: String)

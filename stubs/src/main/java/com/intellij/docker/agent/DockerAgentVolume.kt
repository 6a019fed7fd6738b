// Stand-in for the container plugin's volume of an agent.
package com.intellij.docker.agent

data class DockerAgentVolume(val name: String, val mountpoint: String?)

// Stand-in for the container plugin's group node of the service view (containers, images, ...).
package com.intellij.docker.runtimes

class DockerGroupRuntime(name: String, val children: List<DockerRuntime>) : DockerRuntime(name)

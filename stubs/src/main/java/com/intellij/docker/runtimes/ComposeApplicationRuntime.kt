// Stand-in for the container plugin's Compose application runtime.
package com.intellij.docker.runtimes

class ComposeApplicationRuntime(name: String) : DockerRuntime(name)

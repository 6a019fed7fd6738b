// Stand-in for the container plugin's access to the command-line clients of one connection.
package com.intellij.docker.agent.cli

class DockerCliFacade(private val cli: DockerCli) {
  fun docker(): DockerCli = cli
}

/*
 * Prepares the `docker` executable under stubs/bin with a temporary state folder and one image,
 * then starts labelled containers from that image. Reading home first runs the setup, and agent
 * and container depend on it.
 */
package com.intellij.docker

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.cli.DockerCliExecutor
import java.nio.file.Files
import java.nio.file.Path

/** The `docker` stand-in of stubs/bin with its own state folder, and one image: a user vscode, /w/p/.idea, a git repository /src. */
object StandInDaemon {
  /**
   * Object initialization runs this before agent is first used, so both system properties are set
   * before any client is made.
   */
  val home: Path = Files.createTempDirectory("docker-test").also {
    System.setProperty("docker.standin.home", it.toString())
    System.setProperty("docker.executable", Path.of("../stubs/bin/docker").toAbsolutePath().normalize().toString())
    val image = Files.createDirectories(it.resolve("images/devcontainers/base/:1"))
    Files.createDirectories(image.resolve("etc"))
    Files.writeString(image.resolve("etc/passwd"), "root:x:0:0:root:/root:/bin/sh\nvscode:x:1000:1000::/home/vscode:/bin/sh\n")
    Files.writeString(image.resolve("etc/group"), "root:x:0:\nvscode:x:1000:\n")
    Files.createDirectories(image.resolve("w/p/.idea"))
    Files.createDirectories(image.resolve("w/q"))
    Files.writeString(image.resolve("w/p/README.md"), "hello\n")
    // Creates home/vscode owned by uid and gid 1000, matching the vscode entries above. check
    // fails the initializer on a nonzero exit.
    run(image, "install", "-d", "-o", "1000", "-g", "1000", "home/vscode")
    run(Files.createDirectories(image.resolve("src")), "git", "init", "-q")
  }

  val agent: DockerAgent by lazy { DockerAgent(DockerCliExecutor.createLocal()) }

  private fun run(dir: Path, vararg command: String) = check(ProcessBuilder(*command).directory(dir.toFile()).start().waitFor() == 0)

  /**
   * Each label gets its own --label flag: container("a=b") runs `run -d --label a=b
   * devcontainers/base:1`. The printed id is trimmed and then inspected.
   */
  suspend fun container(vararg labels: String): DockerAgentContainer =
    agent.inspect(agent.run("run", "-d", *labels.flatMap { listOf("--label", it) }.toTypedArray(), "devcontainers/base:1").trim())
}

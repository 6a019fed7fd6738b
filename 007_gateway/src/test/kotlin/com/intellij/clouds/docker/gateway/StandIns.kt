/*
 * Creates one temporary home folder for the tests on first use of the object, points the docker
 * and IDE system properties into it, starts the daemon, and lays out images, a git repository and
 * local sources under it. The other members are built over that folder: an agent, the local docker
 * server and a project. devcontainer() builds a devcontainer from a model and the "sources"
 * folder, so by default it uses the base image and workspace folder prepared here.
 */
package com.intellij.clouds.docker.gateway

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerDaemonStandIn
import com.intellij.docker.agent.devcontainers.Devcontainer
import com.intellij.docker.agent.devcontainers.DevcontainerBuildingFacade
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.cli.DockerCliExecutor
import com.intellij.docker.utils.DockerUtils
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.remoteServer.configuration.RemoteServer
import java.nio.file.Files
import java.nio.file.Path

/** The `docker` command and daemon stand-ins on a state folder of the tests; images: a devcontainer base with an IDE
 *  backend, the git-clone helper holding a repository, the volume-command helper. */
object StandIns {
  /**
   * Initialized with the object, so any access to StandIns runs this block once, before the lazy
   * members are built.
   */
  val home: Path = Files.createTempDirectory("gateway-test").also {
    // The daemon keeps its state under "daemon", which is where the image folders below and the
    // volumes that GitTest inspects are placed.
    System.setProperty("docker.standin.home", it.resolve("daemon").toString())
    // Resolved against the JVM's working directory at this moment and stored as an absolute path.
    System.setProperty("docker.executable", Path.of("../stubs/bin/docker").toAbsolutePath().normalize().toString())
    System.setProperty("idea.system.path", it.resolve("system").toString())
    // Started only after all three properties are set.
    DockerDaemonStandIn.start()
    val images = it.resolve("daemon/images")
    // The image "devcontainers/base:1" maps to the folder "devcontainers/base/:1", with the tag as
    // its own folder.
    val base = images.resolve("devcontainers/base/:1")
    write(base.resolve("etc/passwd"), "root:x:0:0:root:/root:/bin/sh\n")
    // The script prints "serving X" for "status X", prints 243.1 for "--version", and exits 1 for
    // anything else. setExecutable(true, false) makes it executable for every user, not only the
    // owner.
    write(base.resolve(".jbdevcontainer/backends/IU/bin/remote-dev-server.sh"), "#!/bin/sh\ncase \"$1\" in status) echo \"serving $2\" ;; --version) echo 243.1 ;; *) exit 1 ;; esac\n").toFile().setExecutable(true, false)
    // Matches the default workspaceFolder "/w/p" of devcontainer().
    Files.createDirectories(base.resolve("w/p"))
    val work = Files.createDirectories(it.resolve("work/r"))
    git(work, "init", "-q")
    // The empty commit gives the repository a commit for the clone to copy.
    git(work, "commit", "-q", "--allow-empty", "-m", "init")
    // Run from "work" so "r" resolves to the repository; the bare copy lands at "/repos/r.git"
    // inside the git-clone helper image.
    git(it.resolve("work"), "clone", "-q", "--bare", "r", images.resolve("jetbrains/devcontainers-git-clone/:1/repos/r.git").toString())
    Files.createDirectories(images.resolve("jetbrains/devcontainers-volume-command/:1/etc"))
    // This is the only local source file, and devcontainer() builds from its folder.
    write(it.resolve("sources/calc.py"), "print(1 + 1)\n")
  }

  val agent: DockerAgent by lazy { DockerAgent(DockerCliExecutor.createLocal()) }
  /**
   * Reading home first ensures the properties set above are in place before the local server is
   * looked up.
   */
  val server: RemoteServer<DockerCloudConfiguration> by lazy { home; DockerUtils.getOrCreateDockerLocalServer() }
  val project: Project by lazy { ProjectImpl(Files.createDirectories(home.resolve("project"))) }

  /**
   * Creates any missing parent folders and overwrites an existing file; returns the path written,
   * as Files.writeString does.
   */
  fun write(path: Path, text: String): Path = Files.createDirectories(path.parent).let { Files.writeString(path, text) }

  /**
   * Name and email are passed with -c so the commit works without a configured identity; a nonzero
   * exit fails check with IllegalStateException.
   */
  private fun git(dir: Path, vararg args: String) =
    check(ProcessBuilder(listOf("git", "-c", "user.name=E", "-c", "user.email=e@x") + args).directory(dir.toFile()).start().waitFor() == 0)

  /** A devcontainer built from [model] (of the base image) and the local sources (calc.py) through the building facade. */
  suspend fun devcontainer(model: DevcontainerJsonModel = DevcontainerJsonModel(image = "devcontainers/base:1", workspaceFolder = "/w/p")): Devcontainer {
    home
    // The strategy overrides nothing, and the last lambda hands back its argument unchanged.
    return DevcontainerBuildingFacade.buildDevcontainer(DevcontainerBuildStrategy.BuildContext(DevcontainerBuildStrategy.Config(model), home.resolve("sources").toString()),
                                                        object : DevcontainerBuildStrategy() {}, agent) { it }
  }
}

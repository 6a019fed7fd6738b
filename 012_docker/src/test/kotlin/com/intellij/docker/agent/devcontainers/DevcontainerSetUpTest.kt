/*
 * Tests of devcontainer set-up run against containers from StandInDaemon. They cover opening the
 * write permissions of .idea, the Git set-up of a build from a Git repository, and a build from a
 * devcontainer.json model that has no workspace folder. They also check the platform prefix of a
 * named backend. The sh helper runs a command through sh -c, optionally as a given user, and gives
 * back its standard output as lines.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.StandInDaemon
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerWithSourcesFromGit
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommand
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class DevcontainerSetUpTest {
  private suspend fun Devcontainer.sh(command: String, user: String? = null) =
    agentContainer.execCommand(arrayOf("sh", "-c", command), user).await().stdOut

  @Test
  fun `dot idea is made writable for all, a project without one is left alone`() = runBlocking {
    val container = Devcontainer(StandInDaemon.container())
    // /w/p ends up with a .idea writable by all, and /w/q is expected to have none afterwards, so
    // the call creates nothing there.
    DevcontainerEnvUpdater.elevateDotIdeaWritePermissions(container, "/w/p", null)
    DevcontainerEnvUpdater.elevateDotIdeaWritePermissions(container, "/w/q", null)
    assertEquals(listOf("drwxrwxrwx"), container.sh("stat -c %A /w/p/.idea"))
    assertEquals(listOf("no"), container.sh("test -e /w/q/.idea && echo yes || echo no"))
  }

  @Test
  fun `git set-up copies the portable options only, then hands the repository to the user`() = runBlocking {
    val container = Devcontainer(StandInDaemon.container())
    val strategy = BuildDevcontainerWithSourcesFromGit(DevcontainerBuildStrategy.GitData("https://example.org/r.git"),
                                                       mapOf("alias.co" to "checkout", "core.editor" to "vim", "user.name" to "A", "pull.rebase" to "true"))
    DevcontainerGitConfigurator.create(container, strategy, "/src", "vscode")!!.setupGit()
    // The kept options are expected in the order given, followed by safe.directory for the sources
    // path.
    assertEquals(listOf("alias.co=checkout", "user.name=A", "pull.rebase=true", "safe.directory=/src"), container.sh("git config --global -l", "vscode"))
    // After the Git set-up the repository's .git belongs to vscode.
    assertEquals(listOf("vscode"), container.sh("stat -c %U /src/.git"))
  }

  @Test
  fun `a devcontainer json without a workspace folder is built on workspaces and the folder's name, its sources there handed to the user`() = runBlocking {
    val sources = Files.createDirectories(StandInDaemon.home.resolve("calc"))
    Files.writeString(sources.resolve("calc.py"), "print(1)\n")
    // The model sets no workspaceFolder, so the folder is expected to be /workspaces plus the
    // sources folder's name, calc.
    val model = DevcontainerJsonModel(image = "devcontainers/base:1", remoteUser = "vscode")
    val strategy = BuildDevcontainerWithSourcesFromGit(DevcontainerBuildStrategy.GitData("https://example.org/calc.git"), emptyMap())
    val devcontainer = DevcontainerBuildingFacade.buildDevcontainer(DevcontainerBuildStrategy.BuildContext(DevcontainerBuildStrategy.Config(model), sources.toString()),
                                                                    strategy, StandInDaemon.agent) { it }
    // stat prints the owner and the name of each file, so calc.py is expected to have been copied
    // in and owned by vscode.
    assertEquals(listOf("vscode calc.py"), devcontainer.sh("cd /workspaces/calc && stat -c '%U %n' *"))
    // The config read back from the built devcontainer carries the derived folder.
    assertEquals("/workspaces/calc", devcontainer.readConfigFile().workspaceFolder)
  }

  @Test
  fun `the backend named in the customizations gives its platform prefix`() {
    // The text is read leniently.
    val model = DevcontainerJsonModel.fromString("""{ "customizations": { "jetbrains": { "backend": "PyCharm" } } }""")
    // PyCharm matches a product name in IntelliJPlatformProduct, ignoring case, whose prefix is
    // expected to be Python.
    assertEquals("Python", model.customizations?.jetbrains?.platformPrefix())
  }

  @Test
  fun `without a git strategy or a repository the ownership stays`() = runBlocking {
    val container = Devcontainer(StandInDaemon.container())
    // A strategy with no Git data, then a Git strategy with a path of its own.
    DevcontainerGitConfigurator.create(container, object : DevcontainerBuildStrategy() {}, "/src", "vscode")!!.setupGit()
    DevcontainerGitConfigurator.create(container, BuildDevcontainerWithSourcesFromGit(DevcontainerBuildStrategy.GitData("u"), emptyMap()), "/w/p", "vscode")!!.setupGit()
    // The .git under /src stays owned by root.
    assertEquals(listOf("root"), container.sh("stat -c %U /src/.git"))
    // Errors are sent to /dev/null, so the output is empty when vscode has no global Git config at
    // all.
    assertEquals(emptyList<String>(), container.sh("git config --global -l 2>/dev/null", "vscode"))
  }
}

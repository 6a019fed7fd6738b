/*
 * Exercises the Docker plugin against a local docker executable whose daemon state lives in
 * folders under a temporary home. It first writes an image folder, then runs dev container set-up
 * and builds, local image search, the Dockerfile PSI helpers, the connection settings UI and the
 * Podman editor, and finally the remote file system reached through an agent in a container. All
 * steps share home, the lazily created DockerAgent and the project made in main, and main sets the
 * system properties they read before anything else runs. attempt prints each step's result or the
 * first line of its error, so one failure does not stop the rest.
 */
package examples

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.devcontainers.Devcontainer
import com.intellij.docker.agent.devcontainers.DevcontainerBuildingFacade
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.DevcontainerEnvUpdater
import com.intellij.docker.agent.devcontainers.DevcontainerGitConfigurator
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerWithSourcesFromGit
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.devcontainers.readConfigFile
import com.intellij.docker.agent.devcontainers.workspacePath
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommand
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.cli.DockerCliExecutor
import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.connection.PodmanConnectionExecutableEditor
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.docker.dockerFile.utils.addProblem
import com.intellij.docker.dockerFile.utils.isInjectedToDockerFile
import com.intellij.docker.dockerFile.utils.isShellElement
import com.intellij.docker.ijent.computeEelRootPath
import com.intellij.docker.ijent.deployIjent
import com.intellij.docker.ijent.getEelApi
import com.intellij.docker.ijent.openProject
import com.intellij.docker.image.DockerLocalImageSearchResultProvider
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.settings.DockerConnectionsListConfigurable
import com.intellij.docker.settings.DockerNamedConnectionConfigurable
import com.intellij.docker.ui.fileTree.FileSystemNode
import com.intellij.docker.ui.fileTree.FileSystemStructure
import com.intellij.docker.ui.fileTree.FileSystemTree
import com.intellij.docker.ui.utils.VALIDATION_ERROR
import com.intellij.docker.utils.DockerUtils
import com.intellij.docker.view.DockerServiceViewDeleteProvider
import com.intellij.docker.vfs.FileTreePath
import com.intellij.docker.vfs.RemoteFileService
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.execution.services.ServiceViewDefaultDeleteProvider
import com.intellij.lang.Language
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.ui.MasterDetailsComponent
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.eel.EelApi
import com.intellij.platform.eel.path.EelPath
import com.intellij.platform.eel.provider.EelNioBridgeService
import com.intellij.platform.eel.provider.EelProvider
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.impl.PsiElementBase
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.ui.tree.StructureTreeModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.awt.Component
import java.awt.Container
import java.awt.GraphicsEnvironment
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JTree
import javax.swing.SwingUtilities

/** 012_docker: the container plugin's pieces on the `docker` stand-in (stubs/bin/docker: containers are folders,
 *  `exec` runs chrooted in them; needs root). Settings and the file tree open windows under Xvfb. */
object Part012 {
  /**
   * Temporary root for everything this run writes: daemon state, image folders, the project
   * folder, devcontainer sources and screenshots.
   */
  private val home: Path = Files.createTempDirectory("part012")
  /** The `docker` stand-in, from the root of the build or from a module's folder. */
  val dockerStandIn: String = listOf("stubs/bin/docker", "../stubs/bin/docker").map { Path.of(it).toAbsolutePath().normalize() }.first { Files.exists(it) }.toString()
  /**
   * Assigned in main before any step uses it; reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var project: Project
  /**
   * Lazy, so the agent is created on first use inside a step, which is after main has set the
   * system properties.
   */
  private val agent by lazy { DockerAgent(DockerCliExecutor.createLocal()) }

  /**
   * Runs the suspending block in runBlocking and prints its value, or the exception class and only
   * the first line of its message, so that long messages stay on one output line.
   */
  private fun attempt(what: String, block: suspend () -> Any?) = try {
    println("  $what -> ${runBlocking { block() }}")
  }
  catch (e: Throwable) {
    println("  $what fails: ${e.javaClass.simpleName}: ${e.message?.lines()?.first()}")
  }

  /**
   * Runs the command in dir with stderr merged into stdout, and fails with the joined command as
   * the message unless the exit code is 0.
   */
  private fun run(dir: Path, vararg command: String) {
    check(ProcessBuilder(*command).directory(dir.toFile()).redirectErrorStream(true).start().waitFor() == 0) { command.joinToString(" ") }
  }

  /** An image of the stand-in: a folder with a user vscode, a project with .idea and one without, a git repository. */
  private fun makeImage() {
    // Image folders sit under daemon/images as repository followed by :tag, so this folder is
    // devcontainers/base:1, the image that newContainer runs.
    val image = Files.createDirectories(home.resolve("daemon/images/devcontainers/base/:1"))
    Files.createDirectories(image.resolve("etc"))
    // passwd and group define root and vscode with uid and gid 1000, so the home directory created
    // next and the vscode user passed to the exec and git steps resolve.
    Files.writeString(image.resolve("etc/passwd"), "root:x:0:0:root:/root:/bin/sh\nvscode:x:1000:1000::/home/vscode:/bin/sh\n")
    Files.writeString(image.resolve("etc/group"), "root:x:0:\nvscode:x:1000:\n")
    Files.createDirectories(image.resolve("root"))
    // install -d creates the home directory owned by 1000:1000; changing ownership needs root.
    run(image, "install", "-d", "-o", "1000", "-g", "1000", "home/vscode")
    // /w/p has .idea containing a file and /w/q has none, the two cases for
    // elevateDotIdeaWritePermissions; /proj/app with .idea is what openProject opens later.
    Files.createDirectories(image.resolve("w/p/.idea"))
    Files.writeString(image.resolve("w/p/.idea/workspace.xml"), "<project/>\n")
    Files.writeString(image.resolve("w/p/README.md"), "hello from the container\n")
    Files.createDirectories(image.resolve("w/q"))
    Files.createDirectories(image.resolve("proj/app/.idea"))
    Files.writeString(image.resolve("proj/app/main.py"), "print('app')\n")
    Files.createDirectories(image.resolve("src"))
    // An initialised repository at /src with one empty commit, used as the sources for setupGit;
    // the -c options supply an identity so the commit does not depend on the machine's git config.
    run(image.resolve("src"), "git", "init", "-q")
    run(image.resolve("src"), "git", "-c", "user.name=E", "-c", "user.email=e@x", "commit", "-q", "--allow-empty", "-m", "init")
    // A second, nearly empty image, so the image search has more than one repository to match
    // prefixes against.
    Files.createDirectories(home.resolve("daemon/images/alpine/:3.20/etc"))
  }

  /**
   * Starts a detached container from devcontainers/base:1 with each given string as a --label,
   * then inspects it by the id that run prints; trim removes the trailing newline.
   */
  private suspend fun newContainer(vararg labels: String): DockerAgentContainer =
    agent.inspect(agent.run("run", "-d", *labels.flatMap { listOf("--label", it) }.toTypedArray(), "devcontainers/base:1").trim())

  /**
   * Runs the command through sh -c, optionally as user, waits for it, and joins the stdout and
   * stderr lines with ' | '.
   */
  private suspend fun DockerAgentContainer.sh(command: String, user: String? = null): String =
    execCommand(arrayOf("sh", "-c", command), user).await().let { (it.stdOut + it.stdErr).joinToString(" | ") }

  /**
   * Prints messages from the dev container code, indented under the step that produced them;
   * setupGit receives it as a coroutine context element.
   */
  private val printer = DockerMessagesPrinter { println("      | $it") }

  private fun devcontainers() {
    println("== dev container set-up")
    runBlocking {
      // The devcontainer.id label marks this container as a dev container; both paths are tried on
      // the same container.
      val withIdea = Devcontainer(newContainer("devcontainer.id=first"))
      for ((container, path) in listOf(withIdea to "/w/p", withIdea to "/w/q")) {
        attempt("elevateDotIdeaWritePermissions($path)") {
          DevcontainerEnvUpdater.elevateDotIdeaWritePermissions(container, path, printer)
          // Prints the mode bits of .idea and its file after the call, or "no .idea" for the
          // folder that has none.
          container.agentContainer.sh("if [ -d $path/.idea ]; then ls -ld $path/.idea $path/.idea/workspace.xml | cut -c1-10; else echo no .idea; fi")
        }
      }
      // Git settings handed to BuildDevcontainerWithSourcesFromGit; vscode's printed global config
      // shows which of them were written.
      val gitConfig = mapOf("alias.co" to "checkout", "user.name" to "Alice", "core.editor" to "vim")
      val fromGit = BuildDevcontainerWithSourcesFromGit(DevcontainerBuildStrategy.GitData("https://example.org/r.git"), gitConfig)
      // The cases are the repository with the git strategy, a folder without .git with the git
      // strategy, and the repository with a plain strategy; each case gets a fresh container so
      // config from one case does not carry into the next.
      for ((sources, strategy) in listOf("/src" to fromGit, "/w/p" to fromGit, "/src" to object : DevcontainerBuildStrategy() {})) {
        val container = Devcontainer(newContainer())
        // ifEmpty covers the anonymous strategy, whose simpleName is empty.
        attempt("setupGit($sources, ${strategy.javaClass.simpleName.ifEmpty { "no git strategy" }})") {
          // When create returns null, setupGit is skipped and the printed config shows the
          // container untouched.
          withContext(printer) { DevcontainerGitConfigurator.create(container, strategy, sources, "vscode")?.setupGit() }
          "global config: " + container.agentContainer.sh("git config --global -l", "vscode") +
          "; .git owner: " + container.agentContainer.sh("stat -c %U /src/.git")
        }
      }
    }
    println("== dev container build from a devcontainer.json without workspaceFolder")
    // One folder with local sources and a plain strategy, and one with the git strategy and no git
    // config; neither devcontainer.json sets workspaceFolder, so the printed workspace and stored
    // config show what the build chose.
    for ((folder, strategy) in listOf("calc" to object : DevcontainerBuildStrategy() {},
                                      "calc-from-git" to BuildDevcontainerWithSourcesFromGit(DevcontainerBuildStrategy.GitData("https://example.org/calc.git"), emptyMap()))) {
      val json = home.resolve("$folder/.devcontainer/devcontainer.json")
      Files.createDirectories(json.parent)
      Files.writeString(json, "{ \"image\": \"devcontainers/base:1\", \"remoteUser\": \"vscode\" }")
      Files.writeString(home.resolve("$folder/calc.py"), "print(2 * 3)\n")
      attempt("buildDevcontainer($folder, ${strategy.javaClass.simpleName.ifEmpty { "local sources" }})") {
        val model = DevcontainerJsonModel.fromString(Files.readString(json))
        // BuildContext pairs the parsed config with the local folder; the trailing lambda returns
        // its argument unchanged.
        val devcontainer = DevcontainerBuildingFacade.buildDevcontainer(DevcontainerBuildStrategy.BuildContext(DevcontainerBuildStrategy.Config(model), home.resolve(folder).toString()),
                                                                        strategy, agent) { it }
        // The listing skips the "total" line and prints the owner and name of each entry, showing
        // who owns the sources in the workspace.
        val workspace = devcontainer.workspacePath
        "workspace $workspace holds: " + devcontainer.agentContainer.sh("ls -l $workspace | tail -n +2 | awk '{print \$3, \$9}'") +
        "; stored devcontainer.json's workspaceFolder: ${devcontainer.readConfigFile().workspaceFolder}"
      }
    }
  }

  private fun images() {
    println("== local images")
    // An empty prefix, one matching the devcontainers image, and one matching nothing.
    for (prefix in listOf("", "devcontainers", "nothing")) {
      attempt("search(\"$prefix\")") { DockerLocalImageSearchResultProvider().search(prefix).toList() }
    }
    // With docker.executable pointing at a missing path, the search results are printed as their
    // exception classes; the property is restored right after so later steps find the executable
    // again.
    System.setProperty("docker.executable", home.resolve("no-docker").toString())
    attempt("search with no client") { DockerLocalImageSearchResultProvider().search("").toList().map { it.exceptionOrNull()?.javaClass?.simpleName } }
    System.setProperty("docker.executable", dockerStandIn)
  }

  /**
   * Language given to the injected fragments below.
   */
  private object Shell : Language("Shell Script")

  /**
   * An element that can host injections, passed to DockerPsiFile as its shell part.
   */
  private class Host(text: String) : PsiElementBase(text), PsiLanguageInjectionHost

  private fun dockerFiles(project: Project) {
    println("== Dockerfile utilities")
    for (name in listOf("Dockerfile", "Dockerfile.dev", "build.gradle")) println("  file type of $name -> ${FileTypeManager.getInstance().getFileTypeByFileName(name).name}")
    val file = Files.writeString(home.resolve("Dockerfile"), "FROM alpine\nRUN echo hi\n")
    val host = Host("echo hi")
    // The file is built from a prefix element and the host, with the virtual file looked up from
    // the Dockerfile just written.
    val psiFile = DockerPsiFile(project, LocalFileSystem.getInstance().findFileByNioFile(file)!!, PsiElementBase("FROM alpine\nRUN "), host)
    val shell = object : PsiElementBase("echo hi") {
      override val language: Language get() = Shell
      override val project: Project get() = psiFile.project
    }
    // Same text and language as shell but never registered as an injection, so the two printed
    // lines differ only in that link.
    val loose = object : PsiElementBase("echo hi") {
      override val language: Language get() = Shell
      override val project: Project get() = psiFile.project
    }
    // Registers shell as injected into host; isInjectedToDockerFile can only differ between shell
    // and loose because of this registration.
    InjectedLanguageManager.getInstance(project).registerInjection(host, shell)
    println("  injected fragment: isShellElement=${shell.isShellElement}, isInjectedToDockerFile=${shell.isInjectedToDockerFile()}")
    println("  fragment of no Dockerfile: isShellElement=${loose.isShellElement}, isInjectedToDockerFile=${loose.isInjectedToDockerFile()}")
    println("  Dockerfile host: isShellElement=${host.isShellElement}, isInjectedToDockerFile=${host.isInjectedToDockerFile()}")
    // Holder created with on-the-fly set to true; the printed results show the description,
    // highlight type and flag that addProblem gave the problem.
    val holder = ProblemsHolder(true)
    holder.addProblem(host, "Use exec form")
    println("  addProblem -> ${holder.results.map { "${it.descriptionTemplate} (${it.highlightType}, on the fly ${it.onTheFly})" }}")
  }

  /**
   * Depth-first list of a component and all its descendants, with the component itself first.
   */
  private fun Component.all(): List<Component> = listOf(this) + ((this as? Container)?.components?.flatMap { it.all() } ?: emptyList())

  private inline fun <reified T> Component.find(): List<T> = all().filterIsInstance<T>()

  /**
   * Does nothing when headless; otherwise, on the event thread, shows the component in a 700 by
   * 400 frame, paints it into an RGB image of its current size, and writes that image as PNG under
   * home.
   */
  private fun show(title: String, component: JComponent, image: String) {
    if (GraphicsEnvironment.isHeadless()) return
    SwingUtilities.invokeAndWait {
      JFrame(title).apply { contentPane.add(component); setSize(700, 400); isVisible = true }
      val shot = BufferedImage(component.width, component.height, BufferedImage.TYPE_INT_RGB)
      component.paint(shot.graphics)
      ImageIO.write(shot, "png", home.resolve(image).toFile())
    }
    println("  shown in a window; picture: ${home.resolve(image)}")
  }

  private fun settings() {
    println("== connection settings")
    val manager = RemoteServersManager.getInstance()
    val list = DockerConnectionsListConfigurable()
    val component = list.createComponent() as JComponent
    val tree = component.find<JTree>().single()
    // Recomputed on each call, because adding, removing and reset change the root's children.
    val nodes = { (0 until tree.model.getChildCount(tree.model.root)).map { tree.model.getChild(tree.model.root, it) as MasterDetailsComponent.MyNode } }
    val add = list.toolbarActions[0] as ActionGroup
    // Performs every child of the first toolbar group, adding one connection of each kind, then
    // performs the first child again, adding a second connection of that kind.
    add.getChildren(null).forEach { list.perform(it) }
    add.getChildren(null).first().let { list.perform(it) }
    println("  added per tool: ${nodes().map { "${it.displayName} (${(it.configurable as DockerNamedConnectionConfigurable).getIcon(false)})" }}")
    // Each configurable's component is created before apply, here and again before the second
    // apply.
    nodes().forEach { it.configurable.createComponent() }
    println("  modified: ${list.isModified}; servers before apply: ${manager.getServers(com.intellij.docker.DockerCloudType.getInstance()).map { it.name }}")
    list.apply()
    println("  after apply: ${manager.getServers(com.intellij.docker.DockerCloudType.getInstance()).map { it.name }}, modified: ${list.isModified}")
    // Row 2 is selected so that the second toolbar action, removal, acts on it.
    tree.setSelectionRow(2)
    list.perform(list.toolbarActions[1])
    (nodes()[0].configurable as DockerNamedConnectionConfigurable).displayName = "Local Docker"
    println("  after removing row 2 and renaming row 0: ${nodes().map { it.displayName }}, modified: ${list.isModified}")
    // reset reloads the list from the servers applied above, undoing the removal and the rename.
    list.reset()
    println("  reset: ${nodes().map { it.displayName }}, modified: ${list.isModified}")
    // Repeats the removal and rename, this time followed by apply, so the printed server names are
    // the final ones.
    tree.setSelectionRow(2)
    list.perform(list.toolbarActions[1])
    nodes().forEach { it.configurable.createComponent() }
    (nodes()[0].configurable as DockerNamedConnectionConfigurable).displayName = "Local Docker"
    list.apply()
    println("  removed, renamed, applied: ${manager.getServers(com.intellij.docker.DockerCloudType.getInstance()).map { it.name }}")
    tree.setSelectionRow(0)
    show("Docker connections", component, "settings.png")

    println("== connection configurator extension point")
    // Probes the lookup with null and a WSL id, and asks isWsl about that id and about an
    // unrelated one.
    println("  findById(null) -> ${DockerConnectionConfigurator.findById(null)}, findById(\"DockerWslConnectionConfigurator\") -> ${DockerConnectionConfigurator.findById("DockerWslConnectionConfigurator")}")
    println("  isWsl(\"DockerWslConnectionConfigurator\") -> ${DockerConnectionConfigurator.isWsl("DockerWslConnectionConfigurator")}, isWsl(\"podman\") -> ${DockerConnectionConfigurator.isWsl("podman")}")

    println("== Podman executable editor")
    val config = DockerCloudConfiguration()
    // The last argument receives each new executable path; the scope runs the editor's background
    // work and is not cancelled here, while the editor itself is disposed at the end.
    val editor = PodmanConnectionExecutableEditor(CoroutineScope(SupervisorJob() + Dispatchers.Default), "/usr/bin/podman") { println("    podman executable now: $it") }
    val panel = editor.component
    editor.resetFrom(config)
    val field = panel.find<TextFieldWithBrowseButton>().single()
    // Toggles the panel's only checkbox on the event thread before any path is typed.
    SwingUtilities.invokeAndWait { panel.find<JCheckBox>().single().doClick() }
    // Three paths: the working docker executable, a path that does not exist, and /bin/false,
    // which exists but exits with a non-zero code.
    for (path in listOf(System.getProperty("docker.executable"), home.resolve("no-podman").toString(), "/bin/false")) {
      SwingUtilities.invokeAndWait { field.text = path }
      println("  path $path: validation error ${field.getClientProperty(VALIDATION_ERROR)}, modified ${editor.isModified(config)}")
      val tested = CompletableFuture<Result<Unit>>()
      // testConnectionOn reports through a callback, so a future collects its Result and get waits
      // at most 30 seconds.
      SwingUtilities.invokeAndWait { editor.testConnectionOn(config) { tested.complete(it) } }
      println("    test connection -> ${tested.get(30, TimeUnit.SECONDS)}; stored: ${config.contributedData}, auto-detect ${config.autoDetectExePaths}")
    }
    Disposer.dispose(editor)
  }

  private fun remoteAgent() {
    println("== remote file system over the agent")
    // single() requires exactly one registered EelProvider.
    val provider = ApplicationManager.getApplication().extensionArea.getExtensionPoint<EelProvider>("com.intellij.eelProvider").extensionList.single()
    val server = DockerUtils.getOrCreateDockerLocalServer()
    runBlocking {
      val plain = newContainer()
      // Unlike plain, this container carries a devcontainer.id label, so the two printed eel roots
      // show how the label changes the root path.
      val dev = newContainer("devcontainer.id=0123456789abcdef")
      println("  eel roots: plain ${plain.computeEelRootPath()}, devcontainer ${dev.computeEelRootPath()}")
      // Paths tried: under the plain container's root (first 8 id characters), under the dev
      // container's root, under an unknown container root, and a path with no container prefix;
      // each try prints whether a descriptor is registered for its root.
      for ((path, root) in listOf("/docker-${plain.containerId.take(8)}/" to plain.computeEelRootPath(), "${dev.computeEelRootPath()}/" to dev.computeEelRootPath(),
                                  "/docker-ffffffff/" to "/docker-ffffffff", "/home/user" to "/home/user")) {
        attempt("tryInitialize($path)") {
          provider.tryInitialize(path)
          EelNioBridgeService.getInstanceSync().tryGetEelDescriptor(root)?.let { "$root registered, /w holds ${it.upgrade().fs.listDirectory(EelPath.parse("/w")).map { e -> e.name }}" }
        }
      }
      val api: EelApi = server.getEelApi(plain)!!
      // === compares identity, showing whether a second call reuses the same agent.
      attempt("getEelApi: the same agent again") { server.getEelApi(plain) === api }
      // /proj/app exists in the image with .idea; /proj/missing does not exist.
      for (path in listOf("/proj/app", "/proj/missing")) {
        attempt("openProject($path)") {
          plain.openProject(path, server)
          ProjectManager.getInstance().openProjects.map { "${it.name} at ${it.basePath}" }
        }
      }
      // Deploys another agent and reads a file through it; the ?. chain yields null at the first
      // missing step.
      attempt("deployIjent (a second agent)") { plain.deployIjent(server)?.ijentApi?.fs?.readFully(EelPath.parse("/w/p/README.md"))?.decodeToString()?.trim() }

      println("== remote files")
      val files = service<RemoteFileService>()
      val readme = FileTreePath(api, "plain", EelPath.parse("/w/p/README.md"))
      // getVirtualFile gives a local copy of the container file; a second request for the same
      // path is compared by identity next.
      val local = files.getVirtualFile(readme)!!
      println("  getVirtualFile -> ${local.path}: ${local.contentsToByteArray().decodeToString().trim()}")
      println("  again the same copy: ${files.getVirtualFile(readme) === local}")
      local.setBinaryContent("edited locally\n".toByteArray())
      // Waits one second for the saved copy to reach the container before cat reads the file.
      delay(1000)
      println("  after saving the copy, in the container: ${plain.sh("cat /w/p/README.md")}")
      files.moveFile(readme, EelPath.parse("/w/p/NOTES.md"))
      // getCorrespondingVF is asked with the new path, showing whether the local copy follows the
      // move.
      println("  moveFile -> ${plain.sh("ls /w/p")}; the copy now maps to ${files.getCorrespondingVF(readme.copy(path = EelPath.parse("/w/p/NOTES.md")))?.path}")
      files.deleteFile(readme.copy(path = EelPath.parse("/w/p/NOTES.md")))
      println("  deleteFile -> ${plain.sh("ls /w/p")}")
      // README.md has been moved away and NOTES.md deleted, so this line and the next both ask for
      // files that do not exist.
      attempt("getVirtualFile of a missing file") { files.getVirtualFile(readme) }
      attempt("getVirtualFile(/w/missing)") { files.getVirtualFile(readme.copy(path = EelPath.parse("/w/missing"))) }

      println("== service view delete")
      // Selections: a container, a group, a compose application, two networks and an empty
      // selection; canDeleteElement is printed for each.
      val runtimes = listOf(listOf(DockerContainerRuntime(dev)), listOf(DockerGroupRuntime("Containers", emptyList())), listOf(ComposeApplicationRuntime("app")),
                            listOf(DockerNetworkRuntime("bridge")), listOf(DockerNetworkRuntime("backend")), emptyList())
      val delete = DockerServiceViewDeleteProvider()
      for (selection in runtimes) {
        // The data context answers only selectedItems and project.
        val context = DataContext { id -> when (id) { "selectedItems" -> selection.toTypedArray<Any>(); "project" -> project; else -> null } }
        println("  canDeleteElement(${selection.map { "${it.javaClass.simpleName} ${it.name}" }}) -> ${delete.canDeleteElement(context)}")
      }
      println("  default provider owns none of them: ${ServiceViewDefaultDeleteProvider.getInstance().canDeleteElement { null }}")
      // Containers are counted before and after the delete; the two-second delay gives the
      // deletion time to finish.
      val before = agent.obtainContainers().getOrThrow().size
      delete.deleteElement(DataContext { id -> when (id) { "selectedItems" -> arrayOf<Any>(DockerContainerRuntime(dev)); "project" -> project; else -> null } })
      delay(2000)
      println("  deleteElement(the devcontainer) -> containers $before -> ${agent.obtainContainers().getOrThrow().size}")

      println("== file tree")
      // The tree is rooted at /w of the plain container and read through the same agent as the
      // remote files above.
      val root = FileSystemNode(project, FileTreePath(api, "plain", EelPath.parse("/w")), isDirectory = true, isSymLink = false)
      val model = StructureTreeModel(FileSystemStructure(root), project)
      // The tree is constructed on Dispatchers.Default, off the event thread.
      val tree = withContext(Dispatchers.Default) { FileSystemTree(project, model, project) }
      // Rows 0 to 2 are expanded in order; each expansion can add rows, so each index refers to
      // the tree as it stands at that moment.
      for (row in 0 until 3) tree.expandRow(row)
      println("  rows: ${(0 until tree.rowCount).map { tree.getPathForRow(it).lastPathComponent }}")
      tree.setSelectionRow(1)
      println("  selected: ${tree.selectedNode.fileTreePath.path} (directory ${tree.selectedNode.isDirectory})")
      for (row in listOf(1, 2)) {
        val bounds = tree.getRowBounds(row)
        // Selection and the synthetic double click (click count 2, one pixel inside the row
        // bounds) run on the event thread; the open files printed next show whether the row opened
        // an editor.
        withContext(Dispatchers.EDT) {
          tree.setSelectionRow(row)
          tree.dispatchEvent(MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, bounds.x + 1, bounds.y + 1, 2, false, MouseEvent.BUTTON1))
        }
        val manager = FileEditorManager.getInstance(project)
        println("  double-click on ${tree.selectedNode.fileTreePath.path} -> open files ${manager.openFiles.map { it.name }}, selected shows " +
                "'${manager.selectedTextEditor?.document?.text?.trim()}'")
      }
      show("Container files", javax.swing.JScrollPane(tree), "files.png")
    }
  }

  @JvmStatic
  fun main(args: Array<String>) {
    // Both properties are set before makeImage and before the agent is first created, so every
    // docker call uses this executable and daemon folder.
    System.setProperty("docker.standin.home", home.resolve("daemon").toString())
    System.setProperty("docker.executable", dockerStandIn)
    makeImage()
    // the project is made directly: opening it through the project manager would also run every other part's startup activities
    project = ProjectImpl(Files.createDirectories(home.resolve("project")))
    devcontainers()
    images()
    dockerFiles(project)
    settings()
    remoteAgent()
    // System.exit ends the process without waiting for any threads the steps left running.
    println("done")
    System.exit(0)
  }
}

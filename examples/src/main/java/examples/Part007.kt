/*
 * Runs the dev-container deployment path of the Gateway plugin as a printed walkthrough against a
 * Docker daemon and image tree kept under one temporary folder. main points the docker properties
 * at that folder and starts DockerDaemonStandIn, then run lays out images, creates the project and
 * local Docker server, and calls contexts, serviceViewBuilder, git and ui in that order. server
 * and project are lateinit and are assigned in run before any step reads them. Every call goes
 * through attempt, which prints either the result or the first line of the failure, so one failing
 * step does not stop the ones after it.
 */
package examples

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.intellij.clouds.docker.gateway.deploy.DevcontainerInServiceViewGatewayBuilder
import com.intellij.clouds.docker.gateway.deploy.performFirstConnection
import com.intellij.clouds.docker.gateway.deploy.prepareBackendAndClient
import com.intellij.clouds.docker.gateway.deploy.storeConnectionParamsInToContainer
import com.intellij.clouds.docker.gateway.git.GitConfigHelper
import com.intellij.clouds.docker.gateway.git.execGit
import com.intellij.clouds.docker.gateway.git.gitCloneUsingHelperContainer
import com.intellij.clouds.docker.gateway.git.gitDataClonedInHelper
import com.intellij.clouds.docker.gateway.statistics.GatewayDevcontainersUsagesCollector
import com.intellij.clouds.docker.gateway.ui.DevcontainerAbstractDeployView
import com.intellij.clouds.docker.gateway.ui.DevcontainerRunLineMarkerContributor
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerDaemonStandIn
import com.intellij.docker.agent.devcontainers.Devcontainer
import com.intellij.docker.agent.devcontainers.DevcontainerBuildingFacade
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.devcontainers.getConnectionParams
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommand
import com.intellij.docker.auth.SshGuiAuthService
import com.intellij.docker.cli.DockerCliExecutor
import com.intellij.docker.utils.DockerUtils
import com.intellij.lang.Language
import com.intellij.openapi.progress.util.ProgressIndicatorBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.SingleRootFileViewProvider
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.source.tree.PsiCommentImpl
import com.intellij.remoteServer.configuration.RemoteServer
import com.jetbrains.gateway.connection.GatewayConnectionFrameManager
import com.jetbrains.gateway.ssh.HostDeployInputs
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import com.jetbrains.gateway.ssh.deploy.DeployTargetInfo
import com.jetbrains.gateway.welcomeScreen.MultistagePanelContainer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import java.awt.Component
import java.awt.Container
import java.awt.Window
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JDialog
import javax.swing.SwingUtilities
import kotlin.concurrent.thread

/** 007_gateway: the dev-container deployment through the launcher stand-in, on the `docker` command stand-in
 *  (containers are folders, exec chrooted in them; needs root) and the daemon HTTP stand-in for the volumes. */
object Part007 {
  /**
   * Images, volumes, sources, project and system folder all live under this one directory, created
   * when the object initializes and never deleted.
   */
  private val home: Path = Files.createTempDirectory("part007")
  /**
   * Lazy, so the executor is created on first use inside contexts, after main has already set the
   * docker properties.
   */
  private val agent by lazy { DockerAgent(DockerCliExecutor.createLocal()) }
  private lateinit var server: RemoteServer<DockerCloudConfiguration>
  private lateinit var project: Project

  /**
   * Blocks on the suspend block with a 120-second limit; a timeout throws
   * TimeoutCancellationException, which is caught like any other Throwable. Only the exception's
   * simple class name and the first message line are printed (a null message prints "null"), and
   * the function returns Unit either way.
   */
  private fun attempt(what: String, block: suspend () -> Any?) = try {
    println("  $what -> ${runBlocking { withTimeout(120_000) { block() } }}")
  }
  catch (e: Throwable) {
    println("  $what fails: ${e.javaClass.simpleName}: ${e.message?.lines()?.first()}")
  }

  /**
   * Parent folders are created first so deep paths work; an existing file is overwritten, and
   * setExecutable(true, false) grants execute to every user, not only the owner. Returns the path
   * so callers can pass it on.
   */
  private fun write(path: Path, text: String, executable: Boolean = false): Path {
    Files.createDirectories(path.parent)
    Files.writeString(path, text)
    if (executable) path.toFile().setExecutable(true, false)
    return path
  }

  /**
   * Name and email are given with -c so commits work without any global git identity; check throws
   * IllegalStateException on a nonzero exit code.
   */
  private fun git(dir: Path, vararg args: String) =
    check(ProcessBuilder(listOf("git", "-c", "user.name=E", "-c", "user.email=e@x") + args).directory(dir.toFile()).start().waitFor() == 0)

  /** The stand-in's images: a devcontainer base with an IDE backend, the helper images (git clone with a repository inside, volume commands). */
  private fun makeImages() {
    // Each image is a folder named after the image reference used later, with the tag as its own
    // ':1' path segment.
    val images = home.resolve("daemon/images")
    val base = images.resolve("devcontainers/base/:1")
    // Gives the image a root account and a vscode account with uid 1000, the remoteUser that model
    // asks for.
    write(base.resolve("etc/passwd"), "root:x:0:0:root:/root:/bin/sh\nvscode:x:1000:1000::/home/vscode:/bin/sh\n")
    write(base.resolve("etc/group"), "root:x:0:\nvscode:x:1000:\n")
    Files.createDirectories(base.resolve("home/vscode"))
    // Answers "status <path>" with a line naming the path, answers --version with 243.1, and exits
    // 1 on anything else; 243.1 matches the ideBuildNumber in the link parameters and the
    // archive's buildNumber below.
    write(base.resolve(".jbdevcontainer/backends/IU/bin/remote-dev-server.sh"),
          "#!/bin/sh\ncase \"$1\" in\n  status) echo \"IntelliJ IDEA backend serving $2\" ;;\n  --version) echo 243.1 ;;\n  *) exit 1 ;;\nesac\n", executable = true)
    // Unlike the IU script, the status line also lists the contents of the given path, so its
    // output shows what the workspace holds.
    write(base.resolve(".jbdevcontainer/backends/PY/bin/remote-dev-server.sh"),
          "#!/bin/sh\ncase \"$1\" in\n  status) echo \"PyCharm backend serving $2: $(ls \"$2\")\" ;;\n  --version) echo 243.2 ;;\n  *) exit 1 ;;\nesac\n", executable = true)
    // Matches the model's workspaceFolder /w/p.
    Files.createDirectories(base.resolve("w/p"))
    // The git-clone helper image gets a bare clone of a one-commit repository at repos/r.git,
    // which git() later clones by the path /repos/r.git; no repos/missing.git is created.
    val gitClone = images.resolve("jetbrains/devcontainers-git-clone/:1")
    Files.createDirectories(gitClone.resolve("etc"))
    val work = Files.createDirectories(home.resolve("work/r"))
    git(work, "init", "-q")
    write(work.resolve("README.md"), "cloned sources\n")
    git(work, "add", ".")
    git(work, "commit", "-q", "-m", "init")
    // Runs in home/work, so "r" is the repository made just above.
    git(home.resolve("work"), "clone", "-q", "--bare", "r", gitClone.resolve("repos/r.git").toString())
    Files.createDirectories(images.resolve("jetbrains/devcontainers-volume-command/:1/etc"))
    // home/sources is the build context that buildDevcontainer passes; home/calc gets its own
    // devcontainer.json in serviceViewBuilder.
    write(home.resolve("sources/calc.py"), "print(1 + 1)\n")
    write(home.resolve("sources/README.md"), "a calculator\n")
    write(home.resolve("calc/calc.py"), "print(2 * 3)\n")
  }

  /**
   * postCreateCommand writes /tmp/created, which contexts reads back with cat to show the command
   * ran in the container.
   */
  private val model = DevcontainerJsonModel(name = "demo", image = "devcontainers/base:1", remoteUser = "vscode", workspaceFolder = "/w/p",
                                            postCreateCommand = "echo created > /tmp/created")

  /**
   * Uses the default strategy through an anonymous subclass that overrides nothing, home/sources
   * as the source folder, and a final lambda that returns its argument unchanged.
   */
  private suspend fun buildDevcontainer(model: DevcontainerJsonModel): Devcontainer =
    DevcontainerBuildingFacade.buildDevcontainer(DevcontainerBuildStrategy.BuildContext(DevcontainerBuildStrategy.Config(model), home.resolve("sources").toString()),
                                                 object : DevcontainerBuildStrategy() {}, agent) { it }

  private fun contexts() {
    println("== deploy contexts")
    // Prints which class create() returns for each property value; the property is cleared
    // afterwards so later calls see the default.
    for (eel in listOf("true", "false")) {
      System.setProperty("devcontainers.use.eel", eel)
      println("  create() with devcontainers.use.eel=$eel -> ${DevcontainerDeployContext.create().javaClass.simpleName}")
    }
    System.clearProperty("devcontainers.use.eel")
    // Adds connection parameters naming the project path, backend script, product code and build
    // number, plus keys a and b, which the storing step below uses to trace which parameters reach
    // the container.
    val linked = model.copy(connectionParams = mapOf("projectPath" to "/w/p", "idePath" to "/.jbdevcontainer/backends/IU/bin/remote-dev-server.sh",
                                                     "ideProductCode" to "IU", "ideBuildNumber" to "243.1", "a" to 1, "b" to 2))
    val contexts = mutableListOf<DevcontainerDeployContext.Gateway>()
    // Only contexts whose build and initialization succeed are added, in order, so with both
    // succeeding first() is the linked one and last() the plain one.
    for ((name, m) in listOf("with link parameters" to linked, "without link parameters" to model)) {
      attempt("initializeFrom(devcontainer $name)") {
        val devcontainer = buildDevcontainer(m)
        val context = DevcontainerDeployContext.Gateway()
        context.initializeFrom(devcontainer, server)
        contexts.add(context)
        "deployData ${context.deployData?.javaClass?.simpleName}, remote path ${context.remoteProjectPath}, initialized (${devcontainer.agentContainer.execCommand(arrayOf("cat", "/tmp/created")).await().stdOut}), " +
        "workspace holds ${devcontainer.agentContainer.execCommand(arrayOf("ls", "/w/p")).await().stdOut}"
      }
    }
    // The trimmed output of agent.run is taken as the container id for inspect; this container
    // carries no devcontainer.json model.
    attempt("initializeFrom(a container with no devcontainer.json)") {
      DevcontainerDeployContext.Gateway().initializeFrom(Devcontainer(agent.inspect(agent.run("run", "-d", "devcontainers/base:1").trim())), server)
    }

    println("== connection")
    System.setProperty("idea.platform.prefix", "Gateway")
    for (context in contexts) {
      attempt("performFirstConnection(${context.deployData?.javaClass?.simpleName})") {
        // The returned pair is destructured into the client handle and the status; the frame count
        // is read afterwards from GatewayConnectionFrameManager.
        val (handle, status) = context.performFirstConnection()
        "'${handle.getTitle()}', $status, frames ${GatewayConnectionFrameManager.getInstance().frames.size}"
      }
    }
    println("  usage events: ${GatewayDevcontainersUsagesCollector.events}")
    val full = contexts.first()
    attempt("storeConnectionParamsInToContainer") {
      val data = full.deployData as HostDeployInputs.FullySpecified
      // Drops a, sets b to 3 and adds c, so {a=1, b=2, …} becomes {b=3, c=4, …};
      // fromGtwLinkParameters must return non-null because of the !!. The printouts keep only keys
      // that are substrings of "abc", so a, b and c pass and projectPath and the others do not.
      val target = DeployTargetInfo.fromGtwLinkParameters(data.deployTarget.gtwLinkParameters - "a" + mapOf("b" to 3, "c" to 4), true)!!
      // Replaces deployData so that the store call sees the changed target, while the line before
      // it prints the container's old parameters next to the target's new ones.
      full.deployData = HostDeployInputs.FullySpecified(data.remoteProjectPath, target, data)
      println("    stored ${full.devcontainer!!.getConnectionParams()?.filterKeys { it in "abc" }}, the target's ${target.gtwLinkParameters.filterKeys { it in "abc" }}")
      full.storeConnectionParamsInToContainer()
      "now stored ${full.devcontainer!!.getConnectionParams()?.filterKeys { it in "abc" }}"
    }
    attempt("storeConnectionParamsInToContainer without a target") { contexts.last().storeConnectionParamsInToContainer() }
    // the backend archive: on a missing file of this machine, served on a loopback address, then already on the shared volume
    write(home.resolve("backend/ideaIU-243.1/product-info.json"), "{\"name\": \"IntelliJ IDEA\", \"version\": \"2024.3\", \"buildNumber\": \"243.1\", \"launch\": []}")
    // Packs ideaIU-243.1 into home/backend.tar.gz, whose product-info.json carries build 243.1.
    check(ProcessBuilder("tar", "-czf", "../backend.tar.gz", "ideaIU-243.1").directory(home.resolve("backend").toFile()).start().waitFor() == 0)
    // Port 0 picks a free port on the loopback address only; sendResponseHeaders(200, 0) sends the
    // body chunked, of any length.
    val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
      createContext("/backend.tar.gz") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> Files.copy(home.resolve("backend.tar.gz"), out) } }
      start()
    }
    // The three locations run in this order, and each run sees whatever the earlier ones left on
    // the shared volume, which is listed after every run.
    for (location in listOf(home.resolve("missing.tar.gz").toString(), "http://127.0.0.1:${http.address.port}/backend.tar.gz", "")) {
      System.setProperty("devcontainers.backend.download.location", location)
      attempt("prepareBackendAndClient (backend location '$location')") {
        val texts = mutableListOf<String?>()
        // The indicator lambda collects every text it is given; distinct drops repeats but keeps
        // first-seen order. list() returns null when the volume folder is absent, which prints as
        // null.
        full.prepareBackendAndClient(ProgressIndicatorBase { text, _ -> texts.add(text) })
        "${texts.distinct()}; shared volume holds ${home.resolve("daemon/volumes/jb_devcontainers_shared_volume").toFile().list()?.toList()}"
      }
    }
    // Stops the server at once, without waiting for exchanges in progress.
    http.stop(0)
  }

  private fun serviceViewBuilder() {
    println("== service-view builder")
    // The model's JSON is written with a leading line comment.
    val modelFile = write(home.resolve("sources/.devcontainer/devcontainer.json"), "// the example's devcontainer\n" + model.toJson())
    // Names a workspace folder but no image.
    val noImage = write(home.resolve("sources/.devcontainer/broken.json"), "{ \"workspaceFolder\": \"/w/p\" }")
    // a plain devcontainer.json: no link parameters, no workspace folder, no IDE preselected, so the backend dialog asks
    val plain = write(home.resolve("calc/.devcontainer/devcontainer.json"), "{ \"image\": \"devcontainers/base:1\" }")
    // A null IDE marks the case in which the backend dialog is answered by the helper thread.
    for ((file, ide) in listOf(modelFile to IntelliJPlatformProduct.IDEA, noImage to IntelliJPlatformProduct.IDEA, plain to null)) {
      attempt("build() from ${home.relativize(file)}${if (ide == null) " through the backend dialog" else ""}") {
        // Started before build so that the thread is already polling when the dialog appears.
        if (ide == null) answerBackendDialog("PYCHARM")
        val context = DevcontainerDeployContext.Gateway().apply {
          config = server
          preselectedIde = ide
          // file.parent is .devcontainer, so the second argument is its parent folder, either
          // home/sources or home/calc.
          buildFromLocalSources = DevcontainerBuildStrategy.LocalBuildData(file.toString(), file.parent.parent.toString())
        }
        // build returns two promises: the container is awaited first, then the connection, whose
        // status is printed.
        val result = DevcontainerInServiceViewGatewayBuilder(project, context).build()
        val container = result.containerPromise.await()
        val (_, status) = result.connectPromise.await()
        "container ${container.containerId.take(12)}, $status" + if (ide == null) ", the deploy data now ${context.deployData?.javaClass?.simpleName} for ${context.preselectedIde}" else ""
      }
    }
  }

  /**
   * Depth-first: the component itself comes first, then every descendant; a non-container yields
   * only itself.
   */
  private fun Component.all(): List<Component> = listOf(this) + ((this as? Container)?.components?.flatMap { it.all() } ?: emptyList())

  /** Answers the backend dialog as a user would, once it shows: picks [product] in its list, then presses OK. */
  private fun answerBackendDialog(product: String) = thread(isDaemon = true) {
    // Polls every 100 ms; as a daemon thread it does not keep the JVM alive if no dialog ever
    // shows.
    while (Window.getWindows().none { it is JDialog && it.isShowing }) Thread.sleep(100)
    // Swing components are read and changed on the event thread, and invokeAndWait blocks this
    // thread until that is done.
    SwingUtilities.invokeAndWait {
      val dialog = Window.getWindows().first { it is JDialog && it.isShowing }
      // single() throws unless the dialog holds exactly one combo box.
      val list = dialog.all().filterIsInstance<JComboBox<*>>().single()
      val choices = (0 until list.itemCount).map { list.getItemAt(it).toString() }
      println("    the backend dialog offers $choices; the user picks $product and presses OK")
      // indexOf gives -1 when the product is not offered, which clears the selection instead of
      // picking another entry.
      list.selectedIndex = choices.indexOf(product)
      dialog.all().filterIsInstance<JButton>().first { it.text == "OK" }.doClick()
    }
  }

  private fun git() {
    println("== git")
    // Prints only the keys of the machine's global configuration.
    attempt("getGlobalGitConfig() (the machine's own)") { GitConfigHelper.getGlobalGitConfig().keys }
    System.setProperty("devcontainers.copy.git.config.options", "false")
    attempt("getGlobalGitConfig() with the registry off") { GitConfigHelper.getGlobalGitConfig() }
    System.clearProperty("devcontainers.copy.git.config.options")
    val auth = SshGuiAuthService { "secret" }
    // Runs in home, so it creates home/fresh.
    attempt("execGit(init)") { auth.execGit(arrayOf("init", "-q", "fresh"), home.toFile()).exitCode }
    // Prints the exit code and the first stderr line, or null when stderr is empty.
    attempt("execGit(log) out of a repository") { auth.execGit(arrayOf("log"), home.toFile()).let { "${it.exitCode}: ${it.stdErr.firstOrNull()}" } }
    val volumes = home.resolve("daemon/volumes")
    for (url in listOf("/repos/r.git", "/repos/missing.git")) {
      attempt("gitCloneUsingHelperContainer($url)") {
        // The volume name is "sources-" plus the last URL segment, e.g. /repos/r.git gives
        // sources-r.git; when a volume is returned, its README.md is read from the matching folder
        // under daemon/volumes.
        val volume = agent.gitCloneUsingHelperContainer(server, "sources-${url.substringAfterLast('/')}", project, gitDataClonedInHelper(url))
        "$volume; volumes now ${Files.list(volumes).use { s -> s.map { it.fileName.toString() }.toList() }}" +
        (volume?.let { "; README in it: ${Files.readString(volumes.resolve(it.name).resolve("README.md")).trim()}" } ?: "")
      }
    }
  }

  /**
   * A minimal PsiFile over a hand-built PsiElementBase tree; the view provider is made once per
   * instance, and language falls back to an anonymous Language with id "JSON" when none is
   * registered.
   */
  private class JsonFile(override val project: Project, override val virtualFile: VirtualFile, vararg children: PsiElementBase) : PsiElementBase(*children), PsiFile {
    override val viewProvider: FileViewProvider = SingleRootFileViewProvider(virtualFile)
    override val language: Language get() = Language.findLanguageByID("JSON") ?: object : Language("JSON") {}
  }

  private fun ui() {
    println("== run line markers")
    val contributor = DevcontainerRunLineMarkerContributor()
    // Both files get the same text and tree, so only the file name differs between the two runs.
    for (name in listOf("devcontainer.json", "package.json")) {
      val brace = PsiElementBase("{")
      val inner = PsiElementBase("{")
      // The tree is the comment, a newline, then an object block that starts with brace and holds
      // ' "a": ', a nested block that starts with inner, and ' }'. getInfo returning null prints
      // as null, and the tooltip is asked for brace.
      val file = JsonFile(project, LocalFileSystem.getInstance().findFileByNioFile(write(home.resolve("json/$name"), "// c\n{ \"a\": {} }"))!!,
                          PsiCommentImpl("// c"), PsiElementBase("\n"), PsiElementBase(brace, PsiElementBase(" \"a\": "), PsiElementBase(inner, PsiElementBase("}")), PsiElementBase(" }")))
      println("  $name: top-level '{' -> ${contributor.getInfo(brace)?.let { "marker, ${it.actions.size} actions, '${it.tooltipProvider?.invoke(brace)}'" }}, inner '{' -> ${contributor.getInfo(inner)}")
    }
    println("== deploy view stages")
    // Each context sets a different field, git data, local sources or the server configuration,
    // and the panels the view builds for it are printed.
    for ((what, context) in listOf("new context" to DevcontainerDeployContext.Gateway().apply { gitData = gitDataClonedInHelper("https://example.org/r.git") },
                                   "local sources" to DevcontainerDeployContext.Gateway().apply { buildFromLocalSources = DevcontainerBuildStrategy.LocalBuildData("m", "s") },
                                   "configured" to DevcontainerDeployContext.Gateway().apply { config = server })) {
      // Both abstract actions are overridden only to print, so nothing is created or connected
      // here.
      val view = object : DevcontainerAbstractDeployView<DevcontainerDeployContext.Gateway>(project, true, Lifetime.eternal, context) {
        override fun connectToDevcontainer(context: DevcontainerDeployContext.Gateway) = println("    connect")
        override fun createDevcontainerAndConnect(context: DevcontainerDeployContext.Gateway) = println("    create and connect")
      }
      println("  $what: ${(view.component as MultistagePanelContainer<*>).panels}")
    }
  }

  @JvmStatic
  fun main(args: Array<String>) {
    // Set before the daemon starts and before agent is first used, which is when the executor
    // reads them.
    System.setProperty("docker.standin.home", home.resolve("daemon").toString())
    System.setProperty("docker.executable", Part012.dockerStandIn)
    System.setProperty("idea.system.path", home.resolve("system").toString())
    println("daemon stand-in at ${DockerDaemonStandIn.start()}")
    try {
      run()
    }
    catch (e: Throwable) {
      e.printStackTrace()
    }
    finally {
      // Ends the JVM with status 0 whether run returned or threw, which also stops any leftover
      // threads.
      System.exit(0)
    }
  }

  private fun run() {
    makeImages()
    // the project is made directly: opening it through the project manager would also run every other part's startup activities
    project = ProjectImpl(Files.createDirectories(home.resolve("project")))
    server = DockerUtils.getOrCreateDockerLocalServer()
    contexts()
    serviceViewBuilder()
    git()
    ui()
    println("done")
  }
}

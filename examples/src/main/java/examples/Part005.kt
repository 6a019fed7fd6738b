package examples

import com.intellij.lang.javascript.service.JSLanguageServiceDefaultCacheData
import com.intellij.lang.javascript.service.JSLanguageServiceDefaultReporter
import com.intellij.lang.javascript.service.JSLanguageServiceExecutor
import com.intellij.lang.javascript.service.JSLanguageServiceQueueImpl
import com.intellij.lang.javascript.service.normalizedNameAndPath
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceAnnotationResult
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptServiceStandardOutputProtocol
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SemanticDiagnosticsSyncRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptOpenEditorCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDiagnosticsResponse
import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher
import com.intellij.lang.javascript.library.JSLibraryUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.nio.file.Files
import java.nio.file.Path
import java.util.function.Consumer
import kotlinx.coroutines.runBlocking

// Part 005_intellij: JavaScript and TypeScript support, started as the host starts it.
object Part005 {
  // first third: the language-service framework, the TypeScript service, the framework LSP servers
  private fun services() {
    if (System.getProperty("idea.config.path") == null) System.setProperty("idea.config.path", Files.createTempDirectory("part005-config").toString())
    // the TypeScript package the service runs, as .ci/run installs it
    if (System.getProperty("typescript.service.path") == null) {
      System.setProperty("typescript.service.path", "${System.getProperty("user.home")}/.cache/parts-typescript/node_modules/typescript/lib")
    }
    val dir = Files.createTempDirectory("part005")
    Files.writeString(dir.resolve("tsconfig.json"), "{\"compilerOptions\": {\"strict\": true}}\n")
    Files.writeString(dir.resolve("a.ts"), "let x: number = \"\";\nexport const y: string = 1;\n")
    Files.writeString(dir.resolve("b.ts"), "export function twice(n: number): number {\n  return n * 2;\n}\n")
    // the settings of compiler.xml as the legacy compiler left them
    val options = Path.of(System.getProperty("idea.config.path")).resolve("options")
    Files.createDirectories(options)
    Files.writeString(options.resolve("compiler.xml"), "<application><component name=\"TypeScriptCompiler\"><compilerEnabled>true</compilerEnabled>" +
                                                       "<useConfig>false</useConfig></component></application>")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    settings(project)
    languageService(project, dir)
    ProjectManager.getInstance().closeAndDispose(project)
  }

  private fun settings(project: Project) {
    val settings = TypeScriptCompilerSettings.getSettings(project)
    println("compiler.xml with the legacy compiler on and useConfig off: useDeprecatedSettings = ${settings.useDeprecatedSettings()}")
    settings.setUseDeprecatedSettings(false)
    println("after the settings page saves: useDeprecatedSettings = ${settings.useDeprecatedSettings()}, legacy compiler = ${settings.getState()!!.compilerEnabled}")
    for (params in listOf("--outDir out --strict -t es5", "-p tsconfig.json --noEmit", "--strict false --outDir")) {
      settings.setDefaultServiceOptions(params)
      println("options \"$params\" -> ${TypeScriptLanguageServiceUtil.getDefaultOptions(project).toSortedMap()}")
    }
    settings.setDefaultServiceOptions(null)
  }

  /** The service queue over the tsserver protocol, made as the TypeScript service makes it, asked for a file's errors. */
  private fun languageService(project: Project, dir: Path) {
    val settings = TypeScriptCompilerSettings.getSettings(project)
    for (servicePath in listOf(TypeScriptServiceDirectoryWatcher.getService(project).defaultServicePath, dir.resolve("no-typescript/lib").toString())) {
      println("TypeScript service at $servicePath")
      val protocol = TypeScriptServiceStandardOutputProtocol(project, settings, Consumer<JsonObject> { println("  ready: $it") },
                                                             Consumer { println("  event: ${it.getProperty("event")}") }, "TypeScript", servicePath)
      val queue = JSLanguageServiceQueueImpl(project, protocol, null, JSLanguageServiceDefaultReporter("TypeScript"), JSLanguageServiceDefaultCacheData())
      val end = System.currentTimeMillis() + 60_000
      while (queue.state == JSLanguageServiceExecutor.State.STARTING && System.currentTimeMillis() < end) Thread.sleep(50)
      println("  state: ${queue.state}${queue.getStartErrorMessage()?.let { ", error: ${it.lines().first()}" } ?: ""}")
      if (queue.state == JSLanguageServiceExecutor.State.STARTED) {
        runBlocking {
          for (name in listOf("a.ts", "b.ts", "missing.ts")) {
            val file = LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())
            if (file != null) {
              val document = FileDocumentManager.getInstance().getDocument(file)!!
              queue.execute(TypeScriptOpenEditorCommand(file, document.modificationStamp, document.textLength.toLong(), document.lineCount, 0, document.text, null))
            }
            val path = file?.let { normalizedNameAndPath(it) } ?: dir.resolve(name).toString()
            val answer = queue.execute(SemanticDiagnosticsSyncRequest(path, null))?.answer
            val body = answer?.element?.get("body")
            if (body == null || !body.isJsonArray) {
              println("  $name: ${answer?.element?.get("message")?.asString?.lines()?.first() ?: "no answer"}")
              continue
            }
            val errors = Gson().fromJson(body, Array<TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics>::class.java)
              .map { TypeScriptLanguageServiceAnnotationResult.buildAnnotation(project, path, it, null) }
            println("  $name: ${if (errors.isEmpty()) "no errors" else errors.joinToString("\n    ", "\n    ") { "${it.getLine() + 1}:${it.getColumn() + 1} TS${it.getErrorCode()} ${it.getDescription()}" }}")
          }
        }
      }
      queue.dispose()
    }
  }

  // second third: editor features, imports, web symbols, JSDoc
  private fun editing() {
    // library files: their names without the minified suffix and extension, and their readable versions
    for (location in listOf("x/jquery-1.4.min.js", "https://host/lib/dojo.js", "vendor/angular-min.js", "readme")) {
      println("library ${location}: name ${JSLibraryUtil.getLibName(location)}, readable ${JSLibraryUtil.getDevVersionLocation(location, false)}")
    }
  }

  // last third: Node, npm, package.json, test runners, project templates
  private fun node() {
  }

  @JvmStatic
  fun main(args: Array<String>) {
    services()
    editing()
    node()
    ApplicationManager.getApplication().dispose()
  }
}

/*
 * Runs a real tsserver behind the host's service queue and checks commands, answers, timeouts,
 * cancellation and start failures as JSON and queue states. typeScriptServicePath picks the
 * tsserver folder and decides between failing and skipping. start builds the stdout protocol and a
 * JSLanguageServiceQueueImpl over it, keeps the queue in a field and polls until it leaves
 * STARTING. tearDown disposes that queue before it closes the project. Two tests need no running
 * server: one builds types through the deserializer and TscObjectBuilder, and one drives the alive
 * check of JSLanguageServiceBase against a queue that failed to start.
 */
package com.intellij.lang.typescript.compiler

import com.google.gson.JsonParser
import com.intellij.lang.javascript.service.JSLanguageServiceBase
import com.intellij.lang.javascript.service.JSLanguageServiceCommandProcessor
import com.intellij.lang.javascript.service.JSLanguageServiceDefaultCacheData
import com.intellij.lang.javascript.service.JSLanguageServiceDefaultReporter
import com.intellij.lang.javascript.service.JSLanguageServiceExecutor
import com.intellij.lang.javascript.service.JSLanguageServiceQueueImpl
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptServiceStandardOutputProtocol
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SemanticDiagnosticsSyncRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandWithArguments
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileObject
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptOpenEditorCommand
import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher
import com.intellij.lang.typescript.tsc.TypeScriptServiceEvaluationSupportBase
import com.intellij.lang.typescript.tsc.gen.DefaultTscElementDeserializer
import com.intellij.lang.typescript.tsc.gen.TscObjectBuilder
import com.intellij.lang.typescript.tsc.gen.TscTypeChecker
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.lang.typescript.tsc.gen.TypeScriptServerTypeCheckerContext
import com.intellij.lang.typescript.tsc.gen.hasTypeBody
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import java.util.function.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/**
 * Where tsserver is: the `typescript.service.path` that .ci/run hands to Maven (a test fails when it names no tsserver),
 * else the folder .ci/run installs into (a test skips when TypeScript isn't there).
 */
internal fun typeScriptServicePath(): String {
  // A path given as a property must hold tsserver.js or the test fails. Only the fallback folder
  // under the user's home turns a missing install into a skipped test, through assumeTrue.
  val given = System.getProperty("typescript.service.path")
  val path = given ?: "${System.getProperty("user.home")}/.cache/parts-typescript/node_modules/typescript/lib"
  if (given != null) assertTrue(File(given, "tsserver.js").isFile, "no tsserver.js in $given")
  else assumeTrue(File(path, "tsserver.js").isFile, "TypeScript is installed by .ci/run")
  return path
}

/** The service queue over the tsserver protocol and js-language-service.js, as the TypeScript service starts it. */
class TypeScriptServiceProtocolTest {
  /**
   * JUnit injects a fresh folder for each test, and it becomes the project folder, so the lazy
   * project below may only be read after injection.
   */
  @TempDir
  lateinit var dir: Path

  /**
   * Lazy, so the project is opened from dir on first use, once the folder has been injected. A
   * null from loadAndOpenProject fails at the !!.
   */
  private val project: Project by lazy { ProjectManager.getInstance().loadAndOpenProject(dir.toString())!! }
  /**
   * Kept so tearDown can dispose it; it stays null in a test that never called start.
   */
  private var queue: JSLanguageServiceQueueImpl? = null

  private fun start(servicePath: String): JSLanguageServiceQueueImpl {
    // The two Consumer arguments are given lambdas that do nothing. servicePath is the folder that
    // should hold tsserver.js.
    val protocol = TypeScriptServiceStandardOutputProtocol(project, TypeScriptCompilerSettings.getSettings(project), Consumer<Any> {}, Consumer {},
                                                           "TypeScript", servicePath)
    val queue = JSLanguageServiceQueueImpl(project, protocol, null, JSLanguageServiceDefaultReporter("TypeScript"), JSLanguageServiceDefaultCacheData())
    this.queue = queue
    // Polls every 20 ms for at most 30 s. The state is returned as it is, so callers check STARTED
    // or ERROR_OR_TIMEOUT themselves; a queue still STARTING after 30 s fails startTypeScript's
    // assertion.
    val end = System.currentTimeMillis() + 30_000
    while (queue.state == JSLanguageServiceExecutor.State.STARTING && System.currentTimeMillis() < end) Thread.sleep(20)
    return queue
  }

  private fun startTypeScript(): JSLanguageServiceQueueImpl {
    return start(typeScriptServicePath()).also { assertEquals(JSLanguageServiceExecutor.State.STARTED, it.state) }
  }

  @AfterEach
  fun tearDown() {
    // The queue was built on the project, so it is disposed first.
    queue?.dispose()
    ProjectManager.getInstance().closeAndDispose(project)
  }

  @Test
  fun `an opened file's type error comes back as TS2322`() {
    // tsconfig "{}" puts a.ts in a configured project. Assigning a string to a number makes
    // tsserver report code 2322.
    Files.writeString(dir.resolve("tsconfig.json"), "{}")
    Files.writeString(dir.resolve("a.ts"), "let x: number = \"\";\n")
    val queue = startTypeScript()
    val file = LocalFileSystem.getInstance().findFileByPath(dir.resolve("a.ts").toString())!!
    val document = FileDocumentManager.getInstance().getDocument(file)!!
    val answer = runBlocking {
      // The file is opened with its full document text before the synchronous diagnostics request
      // for its path.
      queue.execute(TypeScriptOpenEditorCommand(file, 0, document.textLength.toLong(), document.lineCount, 0, document.text, null))
      queue.execute(SemanticDiagnosticsSyncRequest(file.path, null))?.answer
    }
    // single() demands exactly one diagnostic. Its line is 1-based in the raw answer: the error on
    // the file's first line reads 1.
    val error = answer!!.element.getAsJsonArray("body").single().asJsonObject
    assertEquals(2322, error["code"].asInt)
    assertEquals(1, error["start"].asJsonObject["line"].asInt)
  }

  /** An "open" of a file of the test's folder: tsserver answers none, so expecting an answer waits until the command ends. */
  private fun unansweredOpen(wait: Long? = null): TypeScriptCommandWithArguments<TypeScriptFileObject> {
    // Writes an empty open.ts on each call and sends its path.
    val args = TypeScriptFileObject().apply { file = LocalFilePath.create(Files.writeString(dir.resolve("open.ts"), "").toString()) }
    return object : TypeScriptCommandWithArguments<TypeScriptFileObject>("open", true, args) {
      /**
       * Uses the given wait in ms when there is one, otherwise the command's inherited timeout.
       */
      override val timeout: Long get() = wait ?: super.timeout
    }
  }

  @Test
  fun `a command the service doesn't answer ends with nothing after its timeout`() {
    val queue = startTypeScript()
    val command = unansweredOpen(300)
    val started = System.currentTimeMillis()
    // as the services call it: from blocking code that a coroutine runs
    val future = runBlocking { blockingContext { queue.execute(command, JSLanguageServiceCommandProcessor<JSLanguageServiceAnswer> { _, answer -> answer }) } }
    // The processor passes the answer on unchanged, so a command that timed out completes the
    // future with null; get waits at most 10 s for that.
    assertNull(future!!.get(10, TimeUnit.SECONDS))
    // The elapsed time must cover the 300 ms timeout and stay under 5 s.
    assertTrue(System.currentTimeMillis() - started in 300..5_000)
  }

  @Test
  fun `a cancelled command ends at once, and the queue answers the next one`() {
    Files.writeString(dir.resolve("tsconfig.json"), "{}")
    Files.writeString(dir.resolve("a.ts"), "let x: number = \"\";\n")
    val queue = startTypeScript()
    // only the cancellation ends the wait (the command keeps its own timeout of 20 s)
    val command = unansweredOpen()
    val file = LocalFileSystem.getInstance().findFileByPath(dir.resolve("a.ts").toString())!!
    val document = FileDocumentManager.getInstance().getDocument(file)!!
    runBlocking {
      // Runs on the IO dispatcher so the waiting command doesn't hold the runBlocking thread. The
      // 300 ms delay lets it be sent before it is cancelled.
      val job = launch(Dispatchers.IO) { queue.execute(command) }
      delay(300)
      val started = System.currentTimeMillis()
      job.cancelAndJoin()
      // Cancelling must end the job within 2 s, well short of the command's own timeout.
      assertTrue(job.isCancelled && System.currentTimeMillis() - started < 2_000)
      // After the cancellation the same queue must still open a.ts and return TS2322 within 10 s.
      queue.execute(TypeScriptOpenEditorCommand(file, 0, document.textLength.toLong(), document.lineCount, 0, document.text, null))
      val answer = withTimeout(10_000) { queue.execute(SemanticDiagnosticsSyncRequest(file.path, null))?.answer }
      assertEquals(2322, answer!!.element.getAsJsonArray("body").single().asJsonObject["code"].asInt)
    }
  }

  @Test
  fun `a type sent first as a reference only, then with its body, has the body's flags`() {
    // No tsserver is started here: the context uses ids 0 and 0, and both calls share one
    // TscTypeChecker, so id 7 maps to a single object.
    val support = project.getService(TypeScriptServerServiceImpl::class.java).typeEvaluationSupport as TypeScriptServiceEvaluationSupportBase
    val context = TypeScriptServerTypeCheckerContext(0, 0, "a.ts", support)
    val checker = TscTypeChecker(0, 0)
    fun type(json: String) = (DefaultTscElementDeserializer.deserialize(JsonParser.parseString(json), ArrayList()) as TscObjectBuilder).build(context, checker) as Type
    // The first call sends the reference only, so the object is made with flags 0. The second call
    // finds the same object through getOrPut, and its flags 1 replace the 0.
    type("{\"id\": 7}")
    assertTrue(hasTypeBody(type("{\"id\": 7, \"flags\": 1}")))
  }

  @Test
  fun `a service script that fails to start its server reports why, without waiting out the start timeout`() {
    val started = System.currentTimeMillis()
    // The folder doesn't exist, so there is no tsserver to start.
    val queue = start(dir.resolve("no-typescript").toString())
    assertEquals(JSLanguageServiceExecutor.State.ERROR_OR_TIMEOUT, queue.state)
    assertTrue(queue.getStartErrorMessage()!!.startsWith("Cannot find TypeScript server"))
    // Under 20 s is less than start's 30 s polling limit, so the error must have been reported
    // before that limit ran out.
    assertTrue(System.currentTimeMillis() - started < 20_000)
  }

  @Test
  fun `a service whose queue fails five alive checks in a row is blocked until it is restarted`() {
    // A queue that failed to start. The anonymous subclass makes the protected alive check and
    // restart callable.
    val dead = start(dir.resolve("no-typescript").toString())
    val service = object : JSLanguageServiceBase(project) {
      fun checkAlive() = runBlocking { checkServiceQueueAlive(dead) }
      public override fun restart() = super.restart()
    }
    // Four failed checks in a row still leave the service usable; the fifth blocks it, and restart
    // unblocks it.
    repeat(4) { assertFalse(service.checkAlive()) }
    assertTrue(service.checkCanUseService())
    service.checkAlive()
    assertFalse(service.checkCanUseService())
    service.restart()
    assertTrue(service.checkCanUseService())
    service.dispose()
  }
}

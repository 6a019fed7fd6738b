/*
 * Drives the TypeScript service as the host reaches it: each test opens a project on a temporary
 * folder, finds the service among the registered language services and talks to a real tsserver.
 * The first test follows one file set through highlighting, the daemon's pass, a server quick fix,
 * quick info, definitions, completion, inlay hints and the inlays of a shown editor. The second
 * checks that a commit inside allowOutdatedTextDocumentBlocking leaves the server's text as it
 * was. The third feeds VFS events to the registered async listeners and reads the reloadProjects
 * command they cause from the message log. Each test closes its project in a finally block.
 */
package com.intellij.lang.typescript.compiler

import com.google.gson.JsonParser
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.daemon.impl.BackgroundUpdateHighlightersUtil
import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.codeInsight.hints.declarative.impl.DeclarativeInlayHintsPass
import com.intellij.lang.javascript.service.JSLanguageServiceProvider
import com.intellij.lang.javascript.service.allowOutdatedTextDocumentBlocking
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceAnnotationResult
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.InlayHintItem
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import javax.swing.JComponent
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The TypeScript service as the host reaches it: the language-service provider plugin.xml registers, running Node and tsserver. */
class TypeScriptServiceTest {
  @TempDir
  lateinit var dir: Path

  private fun assumeTypeScript() {
    // Sets the property so the service that the host starts finds the same tsserver. A missing
    // install skips the test and a bad given path fails it, as typeScriptServicePath decides.
    System.setProperty("typescript.service.path", typeScriptServicePath())
  }

  @Test
  fun `the service reports TS2322 and answers quick info, completion and inlay hints, which reach the open editor`() {
    assumeTypeScript()
    Files.writeString(dir.resolve("tsconfig.json"), "{}")
    // a.ts has the 2322 error. b.ts calls twice before its import, which tsserver still resolves.
    // c.ts defines twice and ends in "s." for the completion below.
    Files.writeString(dir.resolve("a.ts"), "let x: number = \"\";\n")
    Files.writeString(dir.resolve("b.ts"), "twice(2);\nimport { twice } from \"./c\";\n")
    Files.writeString(dir.resolve("c.ts"), "export function twice(n: number): number { return n * 2; }\nconst s = \"ab\";\ns.\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    try {
      // Exactly one TypeScriptService must be registered for the project.
      val service = JSLanguageServiceProvider.getLanguageServices(project).filterIsInstance<TypeScriptService>().single()
      fun psi(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())!!)!!
      val a = psi("a.ts")
      val error = service.highlight(a)!!.get(60, TimeUnit.SECONDS).single() as TypeScriptLanguageServiceAnnotationResult
      assertEquals(listOf(2322, 0, 4), listOf(error.getErrorCode(), error.getLine(), error.getColumn()))
      // the daemon's pass from the registered factory puts the error on the editor
      val aDocument = FileDocumentManager.getInstance().getDocument(a.virtualFile)!!
      // Exactly one highlighting pass factory must be registered. Its pass runs on a new editor
      // over a.ts's document.
      val pass = ExtensionPointName<TextEditorHighlightingPassFactory>("com.intellij.highlightingPassFactory").extensionList.single()
        .createHighlightingPass(a, EditorImpl(aDocument, project))!!
      ReadAction.run<RuntimeException> { pass.doCollectAndApply() }
      val info = BackgroundUpdateHighlightersUtil.getHighlighters(aDocument).single()
      // Offsets 4 to 5 cover the x of "let x", so the highlighter spans exactly the name.
      assertEquals(listOf(HighlightInfoType.ERROR, 4, 5), listOf(info.type, info.startOffset, info.endOffset))

      // a misspelt name gets the server's quick fix (the service learns the fixable codes when it starts)
      Files.writeString(dir.resolve("d.ts"), "let count = 1;\ncont++;\n")
      val d = psi("d.ts")
      // Picks the one diagnostic with code 2552 among all those returned for d.ts.
      val misspelt = service.highlight(d)!!.get(60, TimeUnit.SECONDS).map { it as TypeScriptLanguageServiceAnnotationResult }.single { it.getErrorCode() == 2552 }
      // Called from blocking code inside runBlocking, the way services call it; only the fix texts
      // are compared.
      val fixes = runBlocking { blockingContext { (service as TypeScriptServerServiceImpl).getServiceFixes(d, null, misspelt).map { it.text } } }
      assertTrue("Change spelling to 'count'" in fixes, fixes.toString())

      val b = psi("b.ts")
      // b.ts is highlighted and waited for; the result is not checked.
      service.highlight(b)!!.get(60, TimeUnit.SECONDS)
      val c = psi("c.ts")
      val document = FileDocumentManager.getInstance().getDocument(c.virtualFile)!!
      // indexOf finds the "s" of "s.", and +2 puts the offset just after the dot, where string
      // members are completed.
      val offset = document.text.indexOf("s.") + 2
      runBlocking {
        assertEquals("(alias) twice(n: number): number", blockingContext { service.getQuickInfoAt(b, b.virtualFile)!!.get(20, TimeUnit.SECONDS)!!.displayString!!.lines().first() })
        // The definition of b's call resolves into c.ts. The text is cut before "(", leaving
        // "export function twice".
        assertEquals(listOf("c.ts export function twice"), blockingContext { ReadAction.compute<Array<PsiElement?>?, RuntimeException> { service.getElementDefinitions(FileDocumentManager.getInstance().getDocument(b.virtualFile)!!, b) } }!!.map { "${it?.containingFile?.name} ${it?.text?.substringBefore('(')}" })
        // A string's members at that offset must include charAt.
        val names = service.getCompletionItemsSuspending(c.virtualFile, document, offset, CompletionParameters(c, c, offset))!!.map { it.getName() }
        assertTrue("charAt" in names, names.toString())
      }
      // the parameter-name hint of a literal argument: "n:" before the 2 of twice(2)
      val hints = ReadAction.compute<Array<InlayHintItem>?, RuntimeException> {
        runBlocking { service.getInlayHints(b, TextRange(0, FileDocumentManager.getInstance().getDocument(b.virtualFile)!!.textLength)) }
      }!!
      assertEquals(listOf("n: 1:7"), hints.map { h -> "${h.text}${h.displayParts.orEmpty().joinToString("") { it.text.orEmpty() }} ${h.position?.line}:${h.position?.offset}" })
      // the editor of the open file gets it once shown (the editor listener of plugin.xml joins the editor a moment after it opens)
      val editor = EditorImpl(FileDocumentManager.getInstance().getDocument(b.virtualFile)!!, project)
      // A minimal TextEditor wrapper opens the editor for b.ts through the project's editor
      // manager.
      project.getService(FileEditorManagerImpl::class.java).openEditor(object : TextEditor {
        override val editor = editor
        override fun getComponent(): JComponent = editor.scrollPane
        override fun getName() = "Text"
        override fun getFile() = b.virtualFile
        override fun dispose() {}
      })
      var inlays = emptyList<String>()
      // Up to 100 ticks of 200 ms each, about 20 s. The height alternates between 100 and 101, so
      // every tick changes the size and lays the editor out again.
      for (tick in 0 until 100) {
        editor.scrollPane.setSize(400, 100 + tick % 2)
        editor.scrollPane.doLayout()
        Thread.sleep(200)
        inlays = DeclarativeInlayHintsPass.getInlays(editor).map { "${it.text} ${it.position.offset}" }
        if (inlays.isNotEmpty()) break
      }
      // The editor's inlay sits at document offset 6, the 0-based position of the 2 that the
      // server gave as 7.
      assertEquals(listOf("n: 6"), inlays)
    }
    finally {
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }

  @Test
  fun `an edit within a name reaches the service, unless outdated text is allowed`() {
    assumeTypeScript()
    Files.writeString(dir.resolve("tsconfig.json"), "{}")
    // e.ts exists on disk before the project opens.
    val file = LocalFileSystem.getInstance().findFileByPath(Files.writeString(dir.resolve("e.ts"), "let count = 1;\ncount++;\n").toString())!!
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    try {
      val service = JSLanguageServiceProvider.getLanguageServices(project).filterIsInstance<TypeScriptServerServiceImpl>().single()
      val document = FileDocumentManager.getInstance().getDocument(file)!!
      // commitDocuments is suspending, so it runs in runBlocking under a read action.
      fun commit() = ReadAction.compute<Unit, RuntimeException> { runBlocking { service.commitDocuments(file, null) } }
      // The first commit brings the server's text in line with the unchanged document.
      commit()
      // "let count = 1;\n" is 15 characters, so offset 17 is the u of the second "count", and
      // deleting it gives "cont".
      WriteAction.run<RuntimeException> { document.deleteString(17, 18) } // count++ becomes cont++
      // With the thread-local flag set, the commit sends nothing, and the server keeps the text
      // that was committed before.
      allowOutdatedTextDocumentBlocking { commit() }
      assertEquals("let count = 1;\ncount++;\n", service.getDocumentTextMatchingTextAtServer(file).toString())
      // Without the flag, the edit reaches the server.
      commit()
      assertEquals("let count = 1;\ncont++;\n", service.getDocumentTextMatchingTextAtServer(file).toString())
    }
    finally {
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }

  @Test
  fun `a changed tsconfig reloads its own project, a deleted folder reloads them all`() {
    assumeTypeScript()
    // the registry key of the message log, where the commands sent to the service show
    System.setProperty("js.language.service.log.messages", "true")
    Files.writeString(dir.resolve("tsconfig.json"), "{}")
    Files.writeString(dir.resolve("a.ts"), "let x = 1;\n")
    // An empty lib folder, to be deleted later as an event.
    Files.createDirectories(dir.resolve("lib"))
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    try {
      val service = JSLanguageServiceProvider.getLanguageServices(project).filterIsInstance<TypeScriptService>().single()
      // Waits up to 60 s for a.ts's highlighting, so the service is answering before any events
      // are fed to it.
      service.highlight(PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("a.ts").toString())!!)!!)!!.get(60, TimeUnit.SECONDS)
      // The log file the message log writes the commands to.
      val log = Path.of(PathManager.getLogPath(), "typescript-messages.log")
      fun reloads(event: VFileEvent): String {
        // Only log lines written after this count are searched.
        val before = Files.readAllLines(log).size
        runBlocking { blockingContext { ReadAction.run<RuntimeException> {
          // Every registered async listener gets the event: prepareChange, then afterVfsChange on
          // what it returns.
          ExtensionPointName<AsyncFileListener>("com.intellij.vfs.asyncListener").extensionList.forEach { it.prepareChange(listOf(event))?.afterVfsChange() }
        } } }
        // Polls the log every 100 ms for up to 10 s for a sent line holding "reloadProjects". It
        // returns that command's arguments, read after the line's three-character prefix, or
        // "nothing".
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
          Files.readAllLines(log).drop(before).firstOrNull { it.startsWith("->") && "\"reloadProjects\"" in it }
            ?.let { return JsonParser.parseString(it.substring(3)).asJsonObject["arguments"].toString() }
          Thread.sleep(100)
        }
        return "nothing"
      }
      val config = LocalFileSystem.getInstance().findFileByPath(dir.resolve("tsconfig.json").toString())!!
      // A changed tsconfig reloads only its own project, named by its path.
      assertEquals("{\"projectFileName\":\"${config.path}\"}", reloads(VFileContentChangeEvent(config)))
      // A deleted folder sends empty arguments, which reloads all projects.
      assertEquals("{}", reloads(VFileDeleteEvent(LocalFileSystem.getInstance().findFileByPath(dir.resolve("lib").toString())!!)))
    }
    finally {
      ProjectManager.getInstance().closeAndDispose(project)
      // Cleared so the message log stays off after this test.
      System.clearProperty("js.language.service.log.messages")
    }
  }
}

/*
 * Asks tsserver for the code fixes of one annotation and turns each into an intention. getFixes
 * rebuilds the server's one-based range from the annotation's zero-based one, sends a blocking
 * getCodeFixes command for the error's code, and wraps each returned fix object in a
 * TypeScriptServiceCodeFix. When invoked, that fix applies the fix's text edits to the open
 * documents of the files they name.
 */
package com.intellij.lang.typescript.compiler.languageService.codeFixes

import com.google.gson.JsonObject
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.javascript.service.JSLanguageServiceFileCommandCache
import com.intellij.lang.javascript.service.normalizedNameAndPath
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceAnnotationResult
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandWithArguments
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileWithConfigArgs
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import kotlinx.coroutines.runBlocking

/** The server's fixes for one error: "getCodeFixes" over the error's range and code, each fix an action applying its edits. */
class TypeScriptLanguageServiceFixSet(private val project: Project, private val cache: JSLanguageServiceFileCommandCache,
                                      private val file: VirtualFile, private val result: TypeScriptLanguageServiceAnnotationResult,
                                      private val projectFileName: String?) {
  fun getFixes(): List<IntentionAction> {
    // Without an error code there is nothing to ask the server for, so there are no fixes.
    val code = result.getErrorCode() ?: return emptyList()
    // A file with no normalized path also gives no fixes.
    val path = normalizedNameAndPath(file) ?: return emptyList()
    val args = CodeFixArgs(result.getLine() + 1, result.getColumn() + 1, result.getEndLine() + 1, result.getEndColumn() + 1, listOf(code)).apply {
      this.file = LocalFilePath.asLocalFilePath(path)
      this.projectFileName = this@TypeScriptLanguageServiceFixSet.projectFileName?.let { LocalFilePath.asLocalFilePath(it) }
    }
    // runBlocking waits on the calling thread until the command completes; a null answer or answer
    // element gives no fixes.
    val answer = runBlocking { cache.service.sendCommand(TypeScriptCommandWithArguments("getCodeFixes", true, args)) }?.answer?.element
                 ?: return emptyList()
    // A body that is not a JSON array gives no fixes.
    val body = answer.get("body")?.takeIf { it.isJsonArray }?.asJsonArray ?: return emptyList()
    // Each element must be an object with a string description; the whole fix object is kept for
    // its changes.
    return body.map { it.asJsonObject }.map { TypeScriptServiceCodeFix(it["description"].asString, it) }
  }

  /**
   * JvmField exposes these as plain public fields under the names of the command's arguments.
   */
  class CodeFixArgs(@JvmField val startLine: Int, @JvmField val startOffset: Int, @JvmField val endLine: Int, @JvmField val endOffset: Int,
                    @JvmField val errorCodes: List<Int>) : TypeScriptFileWithConfigArgs()
}

/** One fix of the server: its text edits (one-based line and offset ranges), applied to the documents of their files. */
class TypeScriptServiceCodeFix(private val description: String, private val fix: JsonObject) : IntentionAction {
  override fun getText(): String = description
  override fun getFamilyName(): String = "TypeScript"
  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean = true
  /**
   * Edits change document text, so invoke runs inside a write action.
   */
  override fun startInWriteAction(): Boolean = true

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    // A fix without a changes array does nothing.
    val changes = fix.getAsJsonArray("changes") ?: return
    for (change in changes.map { it.asJsonObject }) {
      // Changes for a path with no local virtual file or no document are skipped.
      val document = LocalFileSystem.getInstance().findFileByPath(change["fileName"].asString)
                       ?.let { FileDocumentManager.getInstance().getDocument(it) } ?: continue
      val edits = change.getAsJsonArray("textChanges") ?: continue
      // from the end, so that the earlier offsets stay valid
      for (edit in edits.map { it.asJsonObject }.sortedByDescending { offset(document, it.getAsJsonObject("start")) }) {
        // An empty newText deletes the range, and an equal start and end inserts the new text
        // there.
        document.replaceString(offset(document, edit.getAsJsonObject("start")), offset(document, edit.getAsJsonObject("end")), edit["newText"].asString)
      }
    }
  }

  private fun offset(document: Document, location: JsonObject): Int =
    document.getLineStartOffset(location["line"].asInt - 1) + location["offset"].asInt - 1
}

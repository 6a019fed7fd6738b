/*
 * Takes the single registered documentation-support extension and builds a small Rust file whose
 * text and hand-built tree agree. The file holds a module comment, a documented function and a
 * struct. The demo asks the support whether suggestions hold a complete doc and which doc targets
 * three selections cover. It then asks for the doc range of the function and the struct, and has
 * it write four suggestions into the editor, printing each written range. The final document text
 * is printed at the end.
 */
package examples

import com.intellij.ml.llm.core.LLMDocumentationSupport
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.source.tree.PsiCommentImpl
import org.ixbetec.lang.core.psi.RsFile
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.RsStructItem
import java.nio.file.Files

/** 029_ml: the AI plugin asks the Rust documentation support for doc targets and ranges, and has it write doc comments. */
object Part029 {
  @JvmStatic
  fun main(args: Array<String>) {
    // single() throws unless exactly one extension is registered for this point.
    val support = ExtensionPointName<LLMDocumentationSupport>("com.intellij.ml.llm.documentationSupport").extensionList.single()
    println("documentation support: ${support.javaClass.simpleName}")

    // lib.rs in a project folder, and its tree as the host's parser builds it
    val dir = Files.createTempDirectory("part029")
    val function = RsFunction(PsiCommentImpl("/// Adds one."), PsiElementBase("\n"), PsiElementBase("fn add(x: i32) -> i32 { x + 1 }"))
    val struct = RsStructItem(PsiElementBase("struct Point { x: i32 }"))
    val children = arrayOf(PsiCommentImpl("//! Maths."), PsiElementBase("\n"), function, PsiElementBase("\n\n"), struct, PsiElementBase("\n"))
    // The file is written from the same children the tree is built from, so document offsets line
    // up with the tree's elements.
    Files.writeString(dir.resolve("lib.rs"), children.joinToString("") { it.text })
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val virtualFile = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("lib.rs"))!!
    val file = RsFile(project, virtualFile, *children)
    val editor = EditorImpl(FileDocumentManager.getInstance().getDocument(virtualFile)!!)
    val text = editor.document.text
    // Skips leading comment lines so that a target is named by its first code line; first throws
    // if every line starts with "//".
    fun show(element: PsiElement) = (element as PsiElementBase).text.lines().first { !it.startsWith("//") }

    // The first suggestion carries code after the doc line; the second is the doc line alone.
    for (suggestion in listOf("/// Adds one.\nfn add(x: i32) -> i32 {", "/// Adds one.\n")) {
      println("containsCompleteDoc(${suggestion.replace("\n", "\\n")}) = ${support.containsCompleteDoc(suggestion)}")
    }
    for (selected in listOf("struct Point", "x + 1", "\n\n")) {
      // indexOf takes the first occurrence; for "\n\n" that is the blank gap between the function
      // and the struct, which lies inside no item.
      val start = text.indexOf(selected)
      editor.selectionModel.setSelection(start, start + selected.length)
      val targets = support.findDocTargetsInSelection(file, editor.selectionModel)
      println("targets of selection '${selected.replace("\n", "\\n")}': ${targets.map { show(it) }}")
    }
    for (target in listOf(function, struct)) {
      val range = support.computeDocRange(target)
      println("doc range of '${show(target)}': ${range.startOffset}..${range.endOffset}")
    }
    for ((target, suggestion) in listOf(function to "//! Adds one to x.\n//! Returns the sum.", struct to "/// A point on a line.",
                                        file to "/// Small maths helpers.", function to "Adds one.")) {
      val marker = support.updateDoc(editor, target, null, suggestion)
      // The marker's range is read from the document after the update, so it shows the text
      // actually inserted; a null marker prints as null.
      val written = marker?.let { editor.document.text.substring(it.startOffset, it.endOffset).replace("\n", "\\n") }
      println("updateDoc('${suggestion.replace("\n", "\\n")}') -> ${marker?.let { "${it.startOffset}..${it.endOffset}: $written" }}")
    }
    println("lib.rs now:\n${editor.document.text}")
    ProjectManager.getInstance().closeAndDispose(project)
  }
}

/*
 * Tests the single registered LLMDocumentationSupport against a small Rust file assembled by hand:
 * a crate-level //! comment, a function with a /// comment, and a struct without one. open writes
 * the joined children to lib.rs, so offsets in the tree and in the editor's document agree. The
 * tests cover whether generated doc text is complete and the replacing or inserting of doc
 * comments. They also cover picking doc targets from a selection, an item's doc range, and
 * rewriting suggestion markers to suit the target.
 */
package org.ixbetec.ml

import com.intellij.ml.llm.core.LLMDocumentationSupport
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.source.tree.PsiCommentImpl
import org.ixbetec.lang.core.psi.RsFile
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.RsStructItem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class RsLLMDocumentationSupportTest {
  @TempDir
  lateinit var dir: Path

  /**
   * single fails unless exactly one extension is registered at that point.
   */
  private val support: LLMDocumentationSupport =
    ExtensionPointName<LLMDocumentationSupport>("com.intellij.ml.llm.documentationSupport").extensionList.single()

  private lateinit var file: RsFile
  private lateinit var function: RsFunction
  private lateinit var struct: RsStructItem
  private lateinit var editor: Editor

  /** Writes lib.rs in a project folder and builds its tree as the host's parser would. */
  private fun open() {
    // The function's children are its doc comment, a newline and its code, so its text starts with
    // the doc.
    function = RsFunction(PsiCommentImpl("/// Adds one."), PsiElementBase("\n"), PsiElementBase("fn add(x: i32) -> i32 { x + 1 }"))
    struct = RsStructItem(PsiElementBase("struct Point;"))
    val children = arrayOf(PsiCommentImpl("//! Crate doc."), PsiElementBase("\n"), function, PsiElementBase("\n\n"), struct, PsiElementBase("\n"))
    // The file on disk is exactly the concatenated child texts, which keeps tree offsets equal to
    // document offsets.
    Files.writeString(dir.resolve("lib.rs"), children.joinToString("") { it.text })
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val virtualFile = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("lib.rs"))!!
    file = RsFile(project, virtualFile, *children)
    editor = EditorImpl(FileDocumentManager.getInstance().getDocument(virtualFile)!!)
  }

  private fun select(start: Int, end: Int) = editor.selectionModel.also { it.setSelection(start, end) }

  @Test
  fun docIsCompleteOnceCodeFollowsDocLines() {
    // Doc followed by code is complete, and doc followed only by blank lines is not. //! doc
    // followed by code after blank lines is complete, while code followed by a trailing doc line
    // is not, and empty text is not.
    val answers = listOf("/// a\nfn f(){}", "/// a\n\n", "//! a\n\n\nmod m;", "fn f(){}\n/// a", "").map { support.containsCompleteDoc(it) }
    assertEquals(listOf(true, false, true, false, false), answers)
  }

  @Test
  fun updateDocReplacesTheLeadingDocComment() {
    open()
    // The suggestion uses //!, but the target is a function, so the markers become /// and both
    // lines replace the old comment. The editor document must stay equal to the file text.
    val marker = support.updateDoc(editor, function, null, "//! Adds one to x.\n//! Returns the sum.")!!
    assertEquals("/// Adds one to x.\n/// Returns the sum.\nfn add(x: i32) -> i32 { x + 1 }", function.text)
    assertEquals(file.text, editor.document.text)
    // The returned marker spans only the new doc lines, not the newline before the code.
    assertEquals("/// Adds one to x.\n/// Returns the sum.", editor.document.text.substring(marker.startOffset, marker.endOffset))
  }

  @Test
  fun updateDocInsertsWhereThereIsNoDocAndRefusesNonDocText() {
    open()
    val marker = support.updateDoc(editor, struct, null, "/// A point.")!!
    assertEquals("/// A point.\nstruct Point;", struct.text)
    assertEquals("/// A point.", editor.document.text.substring(marker.startOffset, marker.endOffset))
    // For the file itself the /// marker turns into //!, and "//! The crate." plus its newline
    // make up the first 15 characters.
    support.updateDoc(editor, file, null, "/// The crate.")
    assertEquals("//! The crate.\n", file.text.substring(0, 15))
    val before = file.text
    // Text with no doc comment yields null and leaves the file unchanged.
    assertNull(support.updateDoc(editor, function, null, "fn add() {}"))
    assertEquals(before, file.text)
  }

  @Test
  fun docTargetsAreItemsStartingOrEndingInTheSelection() {
    open()
    val structStart = struct.textRange.startOffset
    // A selection from just before the struct into its keyword picks the struct, because the
    // struct starts inside it.
    assertEquals(listOf(struct), support.findDocTargetsInSelection(file, select(structStart - 1, structStart + 3)))
    // Selecting the whole text lists the file first, then its items in source order.
    assertEquals(listOf(file, function, struct), support.findDocTargetsInSelection(file, select(0, file.text.length)))
    val body = file.text.indexOf("x + 1")
    // A selection inside the function body ("x + 1") is expected to give the function.
    assertEquals(listOf(function), support.findDocTargetsInSelection(file, select(body, body + 5)))
    // An empty selection picks nothing.
    assertEquals(emptyList<Any>(), support.findDocTargetsInSelection(file, select(structStart - 1, structStart - 1)))
  }

  @Test
  fun docRangeIsTheLeadingCommentOrEmpty() {
    open()
    val range = support.computeDocRange(function)
    assertEquals("/// Adds one.", file.text.substring(range.startOffset, range.endOffset))
    val empty = support.computeDocRange(struct)
    // With no doc comment the range is 0 to 0, not an empty range at the struct's own offset.
    assertEquals(0 to 0, empty.startOffset to empty.endOffset)
  }

  @Test
  fun suggestionMarkersFollowTheTarget() {
    open()
    // Only markers at line starts are rewritten: in "/// a /// b" only the first marker becomes
    // //!, and the mid-line one stays.
    assertEquals("//! a /// b\n//! c", "/// a /// b\n/// c".adjustSuggestion(file))
    // Toward a function, line-start //! becomes ///, and a line that already starts with /// is
    // left as it is.
    assertEquals("/// a //! b\n/// c", "//! a //! b\n/// c".adjustSuggestion(function))
  }
}

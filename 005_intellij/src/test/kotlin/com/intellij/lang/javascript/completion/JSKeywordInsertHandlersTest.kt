/*
 * Checks the insert handler for the constructor keyword: each case parses a snippet into a file,
 * runs the handler over the first "constructor" in it, and compares the text that results, with
 * the caret marked by "|". A class member named constructor becomes a constructor with an empty
 * parameter list, and its body calls super() only when the class has an extends clause. A use
 * outside a class body is left as it is.
 */
package com.intellij.lang.javascript.completion

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.impl.PsiBuilderImpl
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSFlexAdapter
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.parsing.JavaScriptParser
import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.lang.javascript.types.JSFileElementType
import com.intellij.openapi.project.ProjectManager
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.testFramework.LightVirtualFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class JSKeywordInsertHandlersTest {
  /**
   * Parses the text directly with a PsiBuilder as ECMAScript 6 without JSX and wraps the built
   * tree in a JSFileImpl over an in-memory file. It then returns the file text after insertion,
   * with "|" spliced in at the editor's caret offset.
   */
  private fun complete(text: String): String {
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("keywords").toString())!!
    val builder = PsiBuilderImpl(JSFlexAdapter(DialectOptionHolder.JS_WITHOUT_JSX), text)
    JavaScriptParser(JavaScriptSupportLoader.ECMA_SCRIPT_6, builder).parseJS(JSFileElementType.create(JavaScriptSupportLoader.ECMA_SCRIPT_6))
    val file = JSFileImpl(project, LightVirtualFile("a.js", text), JavaScriptSupportLoader.ECMA_SCRIPT_6, builder.treeBuilt as TreeElement)
    // The insertion range covers only the first occurrence of the keyword; for "let constructor =
    // 1;" that is offsets 4 to 15.
    val start = text.indexOf("constructor")
    val context = InsertionContext(file, start, start + "constructor".length)
    JSKeywordInsertHandlers.getInsertHandlerForKeyword(JSCompletionKeyword.CONSTRUCTOR)!!.handleInsert(context, object : LookupElement() {})
    val caret = context.editor.caretModel.offset
    return file.text.substring(0, caret) + "|" + file.text.substring(caret)
  }

  @Test
  fun `constructor typed as a field name becomes a constructor, calling super() only in a derived class`() {
    assertEquals("class B extends A { constructor(|) {super();} }", complete("class B extends A { constructor }"))
    assertEquals("class A { constructor(|) {} }", complete("class A { constructor }"))
    assertEquals("class C extends A implements P { constructor(|) {super();} }", complete("class C extends A implements P { constructor }"))
    // Outside a class the text stays unchanged and the caret sits at offset 0.
    assertEquals("|let constructor = 1;", complete("let constructor = 1;"))
  }
}

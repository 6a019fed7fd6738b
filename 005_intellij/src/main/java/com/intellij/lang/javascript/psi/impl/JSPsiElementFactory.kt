package com.intellij.lang.javascript.psi.impl

import com.intellij.lang.impl.PsiBuilderImpl
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSFlexAdapter
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.parsing.JavaScriptParser
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.types.JSFileElementType
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.util.descendants
import com.intellij.testFramework.LightVirtualFile

/** Makes JavaScript elements from text, parsed in the dialect of the element they are made for. */
object JSPsiElementFactory {
  /** The class that [text] declares. */
  @JvmStatic
  fun createJSClass(text: String, context: PsiElement): JSClass =
    checkNotNull(createFile(text, context).descendants().filterIsInstance<JSClass>().firstOrNull()) { "no class in $text" }

  /** The first statement or declaration of [text]. */
  @JvmStatic
  fun createJSSourceElement(text: String, context: PsiElement?): PsiElement =
    checkNotNull(createFile(text, checkNotNull(context) { "no context to make $text in" }).children.firstOrNull { it.text.isNotBlank() }) { "nothing in $text" }

  /** [text] as a file of [context]'s dialect and kind (JSX or not). */
  private fun createFile(text: String, context: PsiElement): JSFileImpl {
    // A context in a non-JavaScript language falls back to ES6, so the parser always gets a
    // JavaScript dialect.
    val language = context.language as? JSLanguageDialect ?: JavaScriptSupportLoader.ECMA_SCRIPT_6
    // The lexer takes the context's dialect options, so JSX is lexed as JSX only for a JSX
    // context. An undetected dialect means plain JavaScript without JSX.
    val builder = PsiBuilderImpl(JSFlexAdapter(DialectDetector.dialectOfElement(context) ?: DialectOptionHolder.JS_WITHOUT_JSX), text)
    JavaScriptParser(language, builder).parseJS(JSFileElementType.create(language))
    // Reusing the context file's name keeps its extension on the new file; a context in no file
    // gets dummy.js.
    val name = context.containingFile?.name ?: "dummy.js"
    return JSFileImpl(context.project, LightVirtualFile(name, text), language, builder.treeBuilt as TreeElement)
  }
}

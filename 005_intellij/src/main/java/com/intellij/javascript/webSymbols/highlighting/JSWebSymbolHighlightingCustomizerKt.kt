/*
 * Returns a JSHighlighter for an element, falling back to a new one for JavaScript with JSX when
 * there is no context.
 */
@file:JvmName("JSWebSymbolHighlightingCustomizerKt")

package com.intellij.javascript.webSymbols.highlighting

import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.highlighting.JSHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.psi.PsiElement

fun getJSHighlighterFor(context: PsiElement?): JSHighlighter =
  if (context == null) {
    JSHighlighter(DialectOptionHolder.JS_WITH_JSX)
  }
  else {
    // Uses the language's registered highlighter when it is a JSHighlighter; otherwise builds one
    // for the element's detected dialect.
    SyntaxHighlighterFactory.getSyntaxHighlighter(context.language, context.project, null) as? JSHighlighter
    ?: JSHighlighter(DialectDetector.dialectOfElement(context) ?: DialectOptionHolder.JS_WITH_JSX)
  }

/*
 * Parses QML as an ES6 dialect, switching between two pairs of expression and statement parsers.
 * The choice depends on whether parsing is currently inside a JavaScript function. A counter
 * tracks that nesting: increments and decrements must be paired, and any positive count selects
 * the JS pair. When a fragment is parsed in the context of an existing file, the enclosing PSI is
 * inspected. If a JSFunction encloses the context offset, the counter starts at one.
 */
package com.intellij.lang.qml.parsing

import com.intellij.lang.PsiBuilder
import com.intellij.lang.ecmascript6.parsing.ES6Parser
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.lang.qml.QmlLanguageDialect
import com.intellij.openapi.util.RecursionManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

open class QmlParser(builder: PsiBuilder) : ES6Parser(QmlLanguageDialect.getInstance(), builder) {
  private val defaultExpressionParser: QmlExpressionParser<*> = QmlExpressionParser(this, true)
  private val defaultStatementParser: QmlStatementParser<*> = QmlStatementParser(this, true)
  /**
   * Open so subclasses can swap in their own JS-mode parsers.
   */
  protected open val jsExpressionParser: QmlExpressionParser<*> = QmlExpressionParser(this, false)
  protected open val jsStatementParser: QmlStatementParser<*> = QmlStatementParser(this, false)
  /**
   * A count rather than a flag, so nested functions keep JS mode until the outermost one is left.
   */
  private var insideJsFunctionCount = 0
  /**
   * Created on first use, after construction has finished.
   */
  private val qmlFunctionParser by lazy { QmlFunctionParser(this) }

  override fun getFunctionParser(): QmlFunctionParser<*> {
    return qmlFunctionParser
  }

  override fun getExpressionParser(): QmlExpressionParser<*> {
    // Re-read on every call, so the result changes as the counter moves.
    return if (isInsideJsFunction) jsExpressionParser else defaultExpressionParser
  }

  override fun getStatementParser(): QmlStatementParser<*> {
    return if (isInsideJsFunction) jsStatementParser else defaultStatementParser
  }

  val isInsideJsFunction: Boolean
    get() = insideJsFunctionCount > 0

  fun increaseInsideJSFunctionCount() {
    insideJsFunctionCount++
  }

  fun decreaseInsideJSFunctionCount() {
    insideJsFunctionCount--
  }

  override fun fillBuilderDataFromContext(context: PsiElement) {
    super.fillBuilderDataFromContext(context)
    // Finds the builder context by offset in the original file and
    // counts the context as inside a JS function if one encloses it
    val contextFile = context.containingFile?.originalFile as? JSFileImpl ?: return
    // Returns early when the original file has no loaded tree element.
    if (contextFile.getTreeElement() == null) return
    // The guard stops re-entry for the same file. A blocked call yields null, which skips the walk
    // below and leaves the counter unchanged.
    var element: PsiElement? = ourGuard.doPreventingRecursion(contextFile, false) { contextFile.findElementAt(context.textOffset) }
    // Stops at the nearest JSFunction, or at the file if no function encloses the offset.
    while (element != null && element !is JSFunction && element !is PsiFile) {
      element = element.parent
    }
    if (element is JSFunction) increaseInsideJSFunctionCount()
  }

  companion object {
    private val ourGuard = RecursionManager.createGuard<PsiFile>("functionContextGuard")
  }
}

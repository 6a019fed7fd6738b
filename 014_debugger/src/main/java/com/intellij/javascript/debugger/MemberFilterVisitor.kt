package com.intellij.javascript.debugger

import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.xdebugger.XSourcePosition
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.MemberFilter
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.frame.CallFrameView

/**
 * Collects the variables the source declares in the lexical scope of a paused frame. The local members the VM reports
 * beyond those are hidden; without declarations (no PSI) the default filter's answers stay.
 */
internal class MemberFilterVisitor(private val viewSupport: JavaScriptDebuggerViewSupport, private val frame: CallFrameView) : PsiElementVisitor() {
  /**
   * Names of every JSVariable in the visited scope, nested scopes included. An empty set leaves
   * the default filter's answers unchanged.
   */
  private val declared = HashSet<String>()

  override fun visitElement(element: PsiElement) {
    if (element is JSVariable) element.name?.let(declared::add)
    // PsiElementVisitor does not descend into children by itself, so the walk recurses here.
    element.children.forEach { it.accept(this) }
  }

  fun compute(position: XSourcePosition, defaultFilter: Promise<MemberFilter>): Promise<MemberFilter> {
    val project = viewSupport.debugProcess.session.project
    // PSI is read under a read action. With no context element nothing is visited, and the set
    // stays empty.
    runReadAction { getContextElement(position.file, position.offset, project)?.let(JSUseScopeProvider::getLexicalScopeOrFile)?.accept(this) }
    return defaultFilter.then { base ->
      if (declared.isEmpty()) base
      else object : MemberFilter by base {
        /**
         * A member shows only if it is declared and the default filter also shows it. Being
         * declared alone is not enough.
         */
        override fun isMemberVisible(variable: Variable) = variable.name in declared && base.isMemberVisible(variable)
      }
    }
  }
}

package com.intellij.javascript.debugger

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.SmartPsiFileRange
import com.intellij.xdebugger.XSourcePosition
import org.jetbrains.debugger.Variable

/** A variable that knows where the source declares it. */
interface NavigatableVariable : Variable {
  /**
   * Null when no declaration is known; [hasSourcePosition] is then false.
   */
  val sourcePosition: XSourcePosition?

  fun hasSourcePosition(): Boolean = sourcePosition != null
}

/** A navigatable variable backed by its PSI element, with the ranges where its value is drawn inline. */
interface NavigatableVariableBackedPsiElement : NavigatableVariable {
  fun getElementPointer(): SmartPsiElementPointer<PsiElement>

  /**
   * The file ranges where the variable's value is drawn inline.
   */
  fun getInlineReferences(): List<SmartPsiFileRange>
}

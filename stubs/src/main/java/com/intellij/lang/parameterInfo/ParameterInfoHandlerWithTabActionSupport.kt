// Stand-in for the host platform's parameter-info handler whose arguments are separated by a token: the arguments of
// an owner, the separator and closing tokens, the owner's class.
package com.intellij.lang.parameterInfo

import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

interface ParameterInfoHandlerWithTabActionSupport<O : PsiElement, P : Any, A : PsiElement> {
  fun getActualParameters(o: O): Array<out A>
  fun getActualParameterDelimiterType(): IElementType
  fun getActualParametersRBraceType(): IElementType
  fun getArgumentListAllowedParentClasses(): Set<Class<*>>
  fun getArgListStopSearchClasses(): Set<Class<*>>
  fun getArgumentListClass(): Class<O>
}

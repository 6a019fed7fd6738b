package com.intellij.javascript.webSymbols.references

import com.intellij.javascript.webSymbols.toJSImplicitElement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.ResolveResult
import com.intellij.webSymbols.WebSymbol

/** The PSI references of JS elements to the web symbols they name. */
class JSWebSymbolPsiReferenceContributor {
  /** A reference from [element] to [symbol]: it resolves to the JS implicit element that stands for the symbol there. */
  class WebSymbolPsiReference(override val element: PsiElement, val symbol: WebSymbol) : PsiPolyVariantReference {
    /**
     * multiResolve always gives one result, so resolve gives its element.
     */
    override fun resolve(): PsiElement? = multiResolve(false).singleOrNull()?.element

    /**
     * A new implicit element is made on each call; the qualified this is needed because inside the
     * object element is the result's own property.
     */
    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> =
      arrayOf(object : ResolveResult { override val element: PsiElement = symbol.toJSImplicitElement(this@WebSymbolPsiReference.element) })
  }
}

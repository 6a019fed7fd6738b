// Stand-in for the host platform's completion item built from a string: its object, renderers and insert handler.
package com.intellij.codeInsight.lookup

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.psi.PsiElement

class LookupElementBuilder private constructor(override val lookupString: String, override val `object`: Any) : LookupElement() {
  override val psiElement: PsiElement? get() = `object` as? PsiElement
  var renderer: LookupElementRenderer<LookupElement>? = null
    private set
  var expensiveRenderer: SuspendingLookupElementRenderer<LookupElement>? = null
    private set
  var insertHandler: InsertHandler<LookupElement>? = null
    private set

  /**
   * Sets the renderer on this item and returns it; the host platform's builder instead returns a
   * changed copy, as do the next two methods.
   */
  fun withRenderer(renderer: LookupElementRenderer<LookupElement>): LookupElementBuilder = also { it.renderer = renderer }

  fun withExpensiveRenderer(renderer: SuspendingLookupElementRenderer<LookupElement>): LookupElementBuilder = also { it.expensiveRenderer = renderer }

  fun withInsertHandler(handler: InsertHandler<LookupElement>?): LookupElementBuilder = also { it.insertHandler = handler }

  /** The same item, standing for [element]. */
  fun withPsiElement(element: PsiElement): LookupElementBuilder =
    LookupElementBuilder(lookupString, element).also { it.renderer = renderer; it.expensiveRenderer = expensiveRenderer; it.insertHandler = insertHandler }

  override fun handleInsert(context: InsertionContext) {
    insertHandler?.handleInsert(context, this)
  }

  companion object {
    @JvmStatic
    fun create(lookupString: String): LookupElementBuilder = LookupElementBuilder(lookupString, lookupString)

    @JvmStatic
    fun create(`object`: Any, lookupString: String): LookupElementBuilder = LookupElementBuilder(lookupString, `object`)
  }
}

// Stand-in for the host platform's PSI tree helper: the element itself or its nearest parent of a class.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

object PsiTreeUtil {
  @JvmStatic
  fun instanceOf(element: Any?, vararg classes: Class<*>): Boolean = classes.any { it.isInstance(element) }

  /**
   * Not strict here: the element itself can be the answer, while the platform's two-argument form
   * starts at its parent. This stub also climbs past the file, where the platform stops.
   */
  @JvmStatic
  fun <T : PsiElement> getParentOfType(element: PsiElement?, aClass: Class<T>): T? =
    generateSequence(element) { it.parent }.firstOrNull { aClass.isInstance(it) }?.let { aClass.cast(it) }

  /** The deepest element that holds all of [elements]; null for none. */
  @JvmStatic
  fun findCommonParent(elements: List<PsiElement>): PsiElement? = elements.map { generateSequence(it) { e -> e.parent }.toList().reversed() }
    .reduceOrNull { common, path -> common.zip(path).takeWhile { (a, b) -> a === b }.map { it.first } }?.lastOrNull()

  @JvmStatic
  fun <T : PsiElement> getParentOfType(element: PsiElement?, aClass: Class<T>, strict: Boolean): T? =
    getParentOfType(if (strict) element?.parent else element, aClass)

  /** As above, but no further up than an element of [stopAt]. */
  @JvmStatic
  fun <T : PsiElement> getParentOfType(element: PsiElement?, aClass: Class<T>, strict: Boolean, stopAt: Class<out PsiElement>): T? =
    generateSequence(if (strict) element?.parent else element) { it.parent }.takeWhile { aClass.isInstance(it) || !stopAt.isInstance(it) }
      .firstOrNull { aClass.isInstance(it) }?.let { aClass.cast(it) }

  /** The element itself ([strict]: not it) or the nearest one holding it, by context, that is a [T]. */
  @JvmStatic
  fun <T : PsiElement> getContextOfType(element: PsiElement?, aClass: Class<T>, strict: Boolean): T? =
    generateSequence(if (strict) element?.context else element) { it.context }.firstOrNull { aClass.isInstance(it) }?.let { aClass.cast(it) }

  /** Whether [ancestor] holds [element] ([strict]: and is not the element itself). */
  @JvmStatic
  fun isAncestor(ancestor: PsiElement?, element: PsiElement, strict: Boolean): Boolean =
    ancestor != null && generateSequence(if (strict) element.parent else element) { it.parent }.any { it === ancestor }

  @JvmStatic
  fun <T : PsiElement> getNextSiblingOfType(element: PsiElement?, aClass: Class<T>): T? =
    generateSequence(element?.nextSibling) { it.nextSibling }.firstOrNull { aClass.isInstance(it) }?.let { aClass.cast(it) }

  @JvmStatic
  fun getDeepestFirst(element: PsiElement): PsiElement = generateSequence(element) { it.firstChild }.last()

  @JvmStatic
  fun getDeepestLast(element: PsiElement): PsiElement = generateSequence(element) { it.children.lastOrNull() }.last()

  /** The deepest first element under [element] that has text. */
  @JvmStatic
  fun getDeepestVisibleFirst(element: PsiElement): PsiElement? = leaves(element).firstOrNull { it.textLength > 0 }

  /** The leaf before [element] in its file; null at the start. */
  @JvmStatic
  fun prevLeaf(element: PsiElement): PsiElement? = leaves(root(element)).takeWhile { it !== element && !isAncestor(element, it, false) }.lastOrNull()

  /** The first leaf after [element] in its file that is no white space. */
  @JvmStatic
  fun nextCodeLeaf(element: PsiElement): PsiElement? =
    leaves(root(element)).filter { it.textRange.startOffset >= element.textRange.endOffset && it.text.isNotBlank() }.firstOrNull()

  /** Shows [element] and what is under it to [processor] until it answers false; false then. */
  @JvmStatic
  fun <T : PsiElement> processElements(element: PsiElement, processor: com.intellij.psi.search.PsiElementProcessor<T>): Boolean {
    @Suppress("UNCHECKED_CAST")
    return descendantsOf(element).all { processor.execute(it as T) }
  }

  /** The first sibling after [element] whose node is of [type]; [condition] is asked of no stand-in. */
  @JvmStatic
  fun findSiblingForward(element: PsiElement, type: com.intellij.psi.tree.IElementType, condition: Any?): PsiElement? =
    generateSequence(element.nextSibling) { it.nextSibling }.firstOrNull { (it.node ?: it as? com.intellij.lang.ASTNode)?.elementType == type }

  @JvmStatic
  fun hasErrorElements(element: PsiElement?): Boolean = element != null && descendantsOf(element).any { it is com.intellij.psi.PsiErrorElement }

  private fun root(element: PsiElement) = generateSequence(element) { it.parent }.last()
  private fun descendantsOf(element: PsiElement): Sequence<PsiElement> = sequence { yield(element); element.children.forEach { yieldAll(descendantsOf(it)) } }
  private fun leaves(element: PsiElement) = descendantsOf(element).filter { it.children.isEmpty() }
}

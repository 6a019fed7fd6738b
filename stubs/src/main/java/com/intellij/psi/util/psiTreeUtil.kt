// Stand-in for the host platform's PSI tree walks: an element's descendants, its leaves and its enclosing element of a type.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

/** The element and everything under it, parents before their children. */
fun PsiElement.descendants(): Sequence<PsiElement> = sequence {
  yield(this@descendants)
  for (child in children) yieldAll(child.descendants())
}

/** The leaves under the element, in text order. */
fun PsiElement.childLeafs(): Sequence<PsiElement> = descendants().filter { it.children.isEmpty() && it !== this }

/** The nearest element above this one that is a [T]. */
inline fun <reified T : PsiElement> PsiElement.parentOfType(): T? =
  generateSequence(parent) { it.parent }.firstOrNull { it is T } as T?

/** The nearest element above this one that is one of [classes]. */
fun <T : PsiElement> PsiElement.parentOfTypes(vararg classes: kotlin.reflect.KClass<out T>): T? =
  @Suppress("UNCHECKED_CAST") (generateSequence(parent) { it.parent }.firstOrNull { e -> classes.any { it.isInstance(e) } } as T?)

/** Where the element's text starts in its file. */
val PsiElement.startOffset: Int get() = textRange.startOffset

/** Where the element's text ends in its file. */
val PsiElement.endOffset: Int get() = textRange.endOffset

/** Whether this element holds [element] ([strict]: and is not the element itself). */
fun PsiElement.isAncestor(element: PsiElement, strict: Boolean = false): Boolean = PsiTreeUtil.isAncestor(this, element, strict)

/** The elements holding this one, innermost first; this one first of all when [withSelf]. */
fun PsiElement.parents(withSelf: Boolean): Sequence<PsiElement> = generateSequence(if (withSelf) this else parent) { it.parent }

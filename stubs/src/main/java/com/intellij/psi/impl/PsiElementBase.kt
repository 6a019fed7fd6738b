// Stand-in for the host platform's parsed element: a node of a file's tree that holds its own text or its children.
package com.intellij.psi.impl

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement

open class PsiElementBase private constructor(private val leafText: String?, children: List<PsiElementBase>) : PsiElement {
  /** A leaf holding [text]. */
  constructor(text: String) : this(text, emptyList())

  /** A node made of [children]; its text is theirs joined. */
  constructor(vararg children: PsiElementBase) : this(null, children.toList())

  private val nodes = children.toMutableList()
  private var parentNode: PsiElementBase? = null

  init {
    nodes.forEach { it.parentNode = this }
  }

  override val parent: PsiElement? get() = parentNode

  override val children: Array<PsiElement> get() = nodes.toTypedArray()

  override val text: String get() = leafText ?: nodes.joinToString("") { it.text }

  override val textRange: TextRange
    get() {
      val start = startOffset()
      return TextRange(start, start + text.length)
    }

  private fun startOffset(): Int {
    val holder = parentNode ?: return 0
    return holder.startOffset() + holder.nodes.takeWhile { it !== this }.sumOf { it.text.length }
  }

  override fun replace(newElement: PsiElement): PsiElement {
    val holder = checkNotNull(parentNode) { "$this is in no tree" }
    val element = newElement as PsiElementBase
    holder.nodes[holder.nodes.indexOf(this)] = element
    element.parentNode = holder
    parentNode = null
    holder.changed()
    return element
  }

  override fun addBefore(element: PsiElement, anchor: PsiElement?): PsiElement {
    check(leafText == null) { "a leaf has no children" }
    val added = element as PsiElementBase
    val index = if (anchor == null) nodes.size else nodes.indexOf(anchor).also { require(it >= 0) { "$anchor is not a child" } }
    // A line comment ends its line, so the line break after it comes with it.
    val addedNodes = if (added is PsiComment) listOf(added, PsiElementBase("\n")) else listOf(added)
    nodes.addAll(index, addedNodes)
    addedNodes.forEach { it.parentNode = this }
    changed()
    return added
  }

  override fun delete() {
    val holder = checkNotNull(parentNode) { "$this is in no tree" }
    holder.nodes.remove(this)
    parentNode = null
    holder.changed()
  }

  /** Called after the tree under this element changed. */
  protected open fun changed() {
    parentNode?.changed()
  }
}

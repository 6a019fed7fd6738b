// Stand-in for the host platform's PSI element: a node of a parsed file.
package com.intellij.psi

import com.intellij.lang.ASTNode

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase

interface PsiElement {
  /** The project of the file the element stands in. */
  val project: Project get() = checkNotNull(parent) { "$this is in no file" }.project

  companion object {
    @JvmField val EMPTY_ARRAY: Array<PsiElement> = emptyArray()
  }

  /** The element that holds this one; null for a file or an element outside a tree. */
  val parent: PsiElement? get() = null

  /** The element this one stands in for resolve: the one holding it. */
  val context: PsiElement? get() = parent

  /** The files that names in the element resolve to: the project's. */
  val resolveScope: com.intellij.psi.search.GlobalSearchScope get() = com.intellij.psi.search.GlobalSearchScope.projectScope(project)

  val children: Array<PsiElement> get() = emptyArray()

  /** The references the element makes; a plain element makes none. */
  val references: Array<PsiReference> get() = emptyArray()

  val reference: PsiReference? get() = references.firstOrNull()

  val firstChild: PsiElement? get() = children.firstOrNull()
  val lastChild: PsiElement? get() = children.lastOrNull()
  /** Where the element may be referred from: the whole project. */
  val useScope: com.intellij.psi.search.SearchScope get() = resolveScope

  /** The element's text: its children's joined. */
  val text: String get() = children.joinToString("") { it.text }

  /** The language the element is written in: that of the element holding it. */
  val language: Language get() = parent?.language ?: PlainTextLanguage.INSTANCE

  /** The file that holds the element. */
  val containingFile: PsiFile? get() = this as? PsiFile ?: parent?.containingFile

  /** False once the element left its tree or its file was deleted. */
  val isValid: Boolean get() = parent?.isValid ?: (this is PsiFile)

  /** The deepest element under this one whose text holds [offset] (relative to this element). */
  fun findElementAt(offset: Int): PsiElement? {
    if (offset < 0 || offset >= text.length) return null
    var start = 0
    for (child in children) {
      val end = start + child.text.length
      if (offset < end) return child.findElementAt(offset - start) ?: child
      start = end
    }
    // A childless element gives null here, while the platform's leaf gives itself.
    return null
  }

  /** Where the element's text stands in its file. */
  val textRange: TextRange get() = TextRange.EMPTY_RANGE

  /** The element's icon; none by default. */
  fun getIcon(flags: Int): javax.swing.Icon? = null

  /** Where the element's text starts in its file. */
  val textOffset: Int get() = textRange.startOffset

  /** Where the element's text starts within its parent's. */
  val startOffsetInParent: Int get() = textRange.startOffset - (parent?.textRange?.startOffset ?: 0)

  val manager: PsiManager get() = PsiManager.getInstance(project)

  /** The syntax-tree node behind the element; null for an element without one. */
  val node: ASTNode? get() = null

  /** The element a navigation to this one goes to: itself. */
  val navigationElement: PsiElement get() = this

  fun textContains(c: Char): Boolean = text.indexOf(c) >= 0

  /** Puts [newElement] in this element's place; returns the element now in the tree. */
  fun replace(newElement: PsiElement): PsiElement = throw UnsupportedOperationException("$this can't be changed")

  /** Adds [element] to this element's children before [anchor] (at the end when null); returns the added element. */
  fun addBefore(element: PsiElement, anchor: PsiElement?): PsiElement = throw UnsupportedOperationException("$this can't be changed")

  /** Adds [element] to this element's children after [anchor] (first when null); returns the added element. */
  fun addAfter(element: PsiElement, anchor: PsiElement?): PsiElement = addBefore(element, if (anchor == null) firstChild else anchor.nextSibling)

  /** Takes the element out of its tree. */
  fun delete(): Unit = throw UnsupportedOperationException("$this can't be deleted")

  /** Values kept on the element under typed keys while it lives. */
  fun <T> getUserData(key: Key<T>): T? = synchronized(elementUserData) { elementUserData[this] }?.getUserData(key)

  fun <T> putUserData(key: Key<T>, value: T?) {
    synchronized(elementUserData) { elementUserData.getOrPut(this) { UserDataHolderBase() } }.putUserData(key, value)
  }

  val prevSibling: PsiElement? get() = parent?.children?.let { siblings -> siblings.indexOfFirst { it === this }.let { if (it > 0) siblings[it - 1] else null } }

  fun acceptChildren(visitor: PsiElementVisitor) = children.forEach { it.accept(visitor) }

  /** The element after this one in its parent; null for the last. */
  val nextSibling: PsiElement? get() = parent?.children?.let { siblings -> siblings.getOrNull(siblings.indexOfFirst { it === this } + 1).takeIf { this in siblings } }

  /** Shows the element to [visitor]. */
  fun accept(visitor: PsiElementVisitor) = visitor.visitElement(this)

  fun textMatches(text: CharSequence): Boolean = this.text == text.toString()

  /** Whether [another] stands for the same thing as this element: by default, only the element itself. */
  fun isEquivalentTo(another: PsiElement?): Boolean = this == another

  val textLength: Int get() = text.length
}

/**
 * Values go by equals, so equal elements share them; the platform keeps them on each element.
 */
private val elementUserData = java.util.WeakHashMap<PsiElement, UserDataHolderBase>()

// Stand-in for the host platform's list model over a mutable list.
package com.intellij.ui

import javax.swing.AbstractListModel

/**
 * Only an empty model can be made here; the platform's class also takes initial items.
 */
open class CollectionListModel<T> : AbstractListModel<T>() {
  private val list = ArrayList<T>()

  val items: List<T> get() = list.toList()

  override fun getSize(): Int = list.size
  override fun getElementAt(index: Int): T = list[index]

  fun add(element: T) = add(list.size, element)

  fun add(index: Int, element: T) {
    list.add(index, element)
    fireIntervalAdded(this, index, index)
  }

  fun remove(index: Int): T = list.removeAt(index).also { fireIntervalRemoved(this, index, index) }

  fun removeAll() {
    if (list.isEmpty()) return
    val last = list.lastIndex
    list.clear()
    fireIntervalRemoved(this, 0, last)
  }

  fun getElementIndex(element: T): Int = list.indexOf(element)

  fun setElementAt(element: T, index: Int) {
    list[index] = element
    fireContentsChanged(this, index, index)
  }
}

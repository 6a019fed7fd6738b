// Stand-in for the host platform's list model that shows the elements of another model its filter keeps.
package com.intellij.ui.speedSearch

import javax.swing.AbstractListModel
import javax.swing.ListModel
import javax.swing.event.ListDataEvent
import javax.swing.event.ListDataListener

open class FilteringListModel<T>(private val original: ListModel<T>) : AbstractListModel<T>() {
  private var filter: (T) -> Boolean = { true }
  private var kept: List<T> = emptyList()

  init {
    original.addListDataListener(object : ListDataListener {
      override fun intervalAdded(e: ListDataEvent) = refilter()
      override fun intervalRemoved(e: ListDataEvent) = refilter()
      override fun contentsChanged(e: ListDataEvent) = refilter()
    })
  }

  fun setFilter(filter: (T) -> Boolean) {
    this.filter = filter
    refilter()
  }

  fun refilter() {
    val before = kept.size
    kept = (0 until original.size).map(original::getElementAt).filter(filter)
    if (before > 0) fireIntervalRemoved(this, 0, before - 1)
    if (kept.isNotEmpty()) fireIntervalAdded(this, 0, kept.size - 1)
  }

  override fun getSize(): Int = kept.size
  override fun getElementAt(index: Int): T = kept[index]
}

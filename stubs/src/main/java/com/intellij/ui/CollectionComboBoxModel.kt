// Stand-in for the host platform's combo-box model over a list, with a selected item.
package com.intellij.ui

import javax.swing.DefaultComboBoxModel

open class CollectionComboBoxModel<T>(items: MutableList<T>, selection: T?) : DefaultComboBoxModel<T>() {
  init {
    items.forEach { addElement(it) }
    selectedItem = selection
  }

  val items: List<T> get() = (0 until size).map { getElementAt(it) }

  @Suppress("UNCHECKED_CAST")
  val selected: T? get() = selectedItem as T?
}

/*
 * Holds a popup's choosable content together with the callbacks and flags that go with it. The
 * component is stored only as a JComponent, so the three public constructors are what limit it to
 * a list, a table or a tree.
 */
package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.util.Consumer
import com.intellij.util.Function
import java.awt.Font
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree

/** A popup's list (or table, or tree) of items a client chooses from: what runs on a choice and how the list behaves. */
class BeListPopupContentProvider<T> private constructor(override val initialContent: JComponent) : BePopupContentProvider() {
  constructor(list: JList<T>) : this(list as JComponent)
  constructor(table: JTable) : this(table as JComponent)
  constructor(tree: JTree) : this(tree as JComponent)

  /**
   * The callbacks and the auto-select and scroll flags have private setters, so they change only
   * through the set methods below. The filter, font and close-on-enter options are plain vars.
   */
  var itemChosenCallback: Consumer<in T>? = null; private set
  var itemsChosenCallback: Consumer<in Set<T>>? = null; private set
  var itemChosenRunnable: Runnable? = null; private set
  var itemSelectedCallback: Consumer<in T>? = null; private set
  var namerForFiltering: Function<in T, String>? = null
  var isFilterAlwaysVisible = false
  var font: Font? = null
  var isCloseOnEnter = true
  /**
   * Defaults: auto-select when empty and on move are true, and scrolling to the preselected value
   * is false.
   */
  var autoSelectIfEmpty = true; private set
  var shouldScrollToPreselectedValue = false; private set
  var autoselectOnMove = true; private set

  fun setItemChosenCallBack(callback: Consumer<in T>) { itemChosenCallback = callback }
  fun setItemsChosenCallBack(callback: Consumer<in Set<T>>) { itemsChosenCallback = callback }
  fun setItemChosenRunnable(runnable: Runnable) { itemChosenRunnable = runnable }
  /**
   * Unlike the other callback setters, this one accepts null, which clears the selection callback.
   */
  fun setItemSelectedCallback(callback: Consumer<in T>?) { itemSelectedCallback = callback }
  fun setAutoSelectIfEmpty(autoSelect: Boolean) { autoSelectIfEmpty = autoSelect }
  fun setShouldScrollToPreselectedValue(shouldScroll: Boolean) { shouldScrollToPreselectedValue = shouldScroll }
  fun setAutoselectOnMove(autoSelect: Boolean) { autoselectOnMove = autoSelect }
}

/*
 * Builds a two-pane tab view inside a horizontal splitter, with a list of tab IDs on the left and
 * the selected tab's component on the right. insert stores each TabComponent in a map and appends
 * its ID to the list model, while update only replaces the stored component. Selecting a list
 * entry swaps the right pane's content, and each change ends with a revalidate and repaint of the
 * splitter.
 */
package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components

import com.intellij.ml.inline.completion.MessageBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.bindEnabled
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.ListCellRenderer

internal class SideTabs  {
  data class TabID(@NonNls val id: String) {
    companion object {
      /**
       * Lowercases the title, splits on spaces, drops blank pieces and joins the rest with dots,
       * so "Model  Output" becomes "model.output".
       */
      internal fun ofTitle(title: String): TabID = TabID(title.lowercase().split(" ").filter { it.isNotBlank() }.joinToString("."))
    }
  }

  interface TabComponent {
    @get:Nls val title: String
    val isEnabled: ObservableProperty<Boolean>
    val component: JComponent?
  }

  private val tabsComponents = mutableMapOf<TabID, TabComponent>()
  private val tabsListModel = DefaultListModel<TabID>()
  private val noDataPanel = panel {
    row {
      label(MessageBundle.message("ml.completion.diagnostics.no.data.label")).applyToComponent {
        font = JBFont.h0()
        foreground = UIUtil.getInactiveTextColor()
      }.align(Align.CENTER)
      resizableRow()
    }
  }
  private val tabView: JBList<TabID> = JBList(tabsListModel).also { tabs ->
    tabs.cellRenderer = TabRenderer()
    // This listener uses completionCurrentPanel, which is declared below; that works because the
    // listener only runs on later selection events, after construction.
    tabs.addListSelectionListener {
      completionCurrentPanel.removeAll()

      val component = tabsComponents[tabs.selectedValue]
      // A missing, disabled or component-less tab shows the shared no-data panel instead.
      val tab = if (component == null || !component.isEnabled.get()) {
        noDataPanel
      } else {
        component.component ?: noDataPanel
      }
      completionCurrentPanel.add(tab, BorderLayout.CENTER)
      refresh()
    }
  }

  private val completionCurrentPanel: BorderLayoutPanel = BorderLayoutPanel()

  val component: JComponent = object : OnePixelSplitter(false, 0.25f) {
    init {
      firstComponent = JBScrollPane(tabView)
      secondComponent = JBScrollPane(completionCurrentPanel)
    }
  }

  private inner class TabRenderer : ListCellRenderer<TabID> {
    override fun getListCellRendererComponent(
      list: JList<out TabID>,
      value: TabID,
      index: Int,
      isSelected: Boolean,
      cellHasFocus: Boolean
    ): Component? {
      val tabComponent = tabsComponents[value] ?: return null

      return panel {
        row {
          label(tabComponent.title).resizableColumn()
        }
      }.bindEnabled(tabComponent.isEnabled).apply {
        border = JBUI.Borders.empty(0, 4)
        background = UIUtil.getListBackground(isSelected, cellHasFocus)
        foreground = UIUtil.getListForeground(isSelected, cellHasFocus)
      }
    }
  }

  fun insert(id: TabID, component: TabComponent) {
    tabsComponents[id] = component
    // Inserting an existing ID again adds a second list entry, while the map keeps only the later
    // component.
    tabsListModel.addElement(id)
    refresh()
  }

  fun insert(component: TabComponent) {
    val id = TabID.ofTitle(component.title)
    insert(id, component)
  }

  /**
   * The list model is left as is, so the ID must already be inserted to appear, and the right pane
   * changes only on the next selection event.
   */
  fun update(id: TabID, component: TabComponent) {
    tabsComponents[id] = component
    refresh()
  }

  suspend fun selectLastEnabled() {
    // Reversing the list makes firstOrNull find the last enabled tab.
    val items = tabsListModel.elements().toList().reversed()
    val item = items.firstOrNull { tabsComponents[it]?.isEnabled?.get() == true }
    if (item != null) {
      // The selection change runs on the EDT and fires the listener that fills the right pane.
      withContext(Dispatchers.EDT) {
        tabView.setSelectedValue(item, true)
      }
    }
    refresh()
  }

  private fun refresh() {
    component.revalidate()
    component.repaint()
  }
}

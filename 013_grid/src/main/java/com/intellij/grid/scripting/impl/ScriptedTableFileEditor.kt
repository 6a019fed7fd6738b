/*
 * Shows a data file as a Swing table that has a header checkbox above it and a row-range status
 * line below it. The rows come from a ScriptedGridDataHookUp built on the given loader. Every
 * reload loads the first page, recounts the rows, refreshes the table model from the hook-up's
 * data model and rewrites the status. Ticking the checkbox saves the choice in the file's
 * ScriptedLoaderFileConfig before reloading.
 */
package com.intellij.grid.scripting.impl

import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridRow
import com.intellij.database.loaders.DataLoader
import com.intellij.grid.scripting.impl.ScriptedGridDataHookUp.ScriptedLoaderFileConfig
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.awt.BorderLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.table.AbstractTableModel

/**
 * The table view of a data file: its rows as the loader reads them, a page at a time, with the first-row-is-header
 * choice of the file.
 */
class ScriptedTableFileEditor(project: Project, private val file: VirtualFile, val loader: DataLoader) : FileEditor {
  /**
   * The lambda reads the file's config each time it is called, so a saved header choice is seen on
   * the next load without rebuilding the hook-up.
   */
  val hookUp = ScriptedGridDataHookUp(project, loader, file, { ScriptedLoaderFileConfig[file].firstRowIsHeader })
  /**
   * Holds the column and row lists taken at the last update(); the JTable shows nothing newer
   * until update() runs.
   */
  private val tableModel = object : AbstractTableModel() {
    private var columns: List<GridColumn> = emptyList()
    private var rows: List<GridRow> = emptyList()

    fun update() {
      columns = hookUp.getDataModel().columns
      rows = hookUp.getDataModel().rows
      // A structure change is fired because toggling the header can rename or retype columns, and
      // the JTable then rebuilds its columns.
      fireTableStructureChanged()
    }

    override fun getRowCount() = rows.size
    override fun getColumnCount() = columns.size
    override fun getColumnName(column: Int): String = columns[column].name
    override fun getValueAt(rowIndex: Int, columnIndex: Int): Any? = rows[rowIndex].getValue(columnIndex)
  }
  private val status = JLabel()
  /**
   * Ticked only for a stored true; a file with no stored choice (null) shows unticked.
   */
  private val header = JCheckBox("First row is header", ScriptedLoaderFileConfig[file].firstRowIsHeader == true)
  private val panel = JPanel(BorderLayout())

  init {
    header.addActionListener {
      // The choice is saved before reload() so that the hook-up's lambda reads the new value.
      ScriptedLoaderFileConfig.modify(file) { it.withFirstRowIsHeader(header.isSelected) }
      reload()
    }
    panel.add(header, BorderLayout.NORTH)
    panel.add(JScrollPane(JTable(tableModel)), BorderLayout.CENTER)
    panel.add(status, BorderLayout.SOUTH)
    reload()
  }

  /** Loads the first page and counts the rows again. */
  fun reload() {
    val gridLoader = hookUp.getLoader()
    gridLoader.loadFirstPage()
    gridLoader.updateTotalRowCount()
    tableModel.update()
    val pages = hookUp.getPageModel()
    // pageStart counts from 0 and pageEnd is the end of the shown range, e.g. the last page of 5
    // rows in pages of 2 has pageStart 4 and pageEnd 5, shown as "rows 5-5 of 5".
    status.text = "rows ${pages.pageStart + 1}-${pages.pageEnd} of ${pages.totalRowCount}"
  }

  override fun getComponent(): JComponent = panel

  override fun getName(): String = "Table"

  override fun getFile(): VirtualFile = file

  override fun dispose() {}
}

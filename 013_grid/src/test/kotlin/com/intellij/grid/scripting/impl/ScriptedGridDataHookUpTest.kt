/*
 * Checks ScriptedGridDataHookUp over the csv and txt loader scripts. It covers paging a file's
 * rows, naming and typing columns with and without a header row, and keeping the
 * first-row-is-header choice as a one-byte file attribute. Each hook-up is built with a fixed
 * header value and a page size set on its MultiPageModel.
 */
package com.intellij.grid.scripting.impl

import com.intellij.database.datagrid.DataConsumer
import com.intellij.database.datagrid.MultiPageModel
import com.intellij.grid.scripting.impl.ScriptedGridDataHookUp.ScriptedLoaderFileConfig
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.FileAttribute
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class ScriptedGridDataHookUpTest {
  private val home = GridHome.also { it.scripts(true) }
  private val manager = DataLoaderManager.getInstance()

  /**
   * findDataLoader with false accepts any loader, including the txt one that is not table-first;
   * the header lambda always returns the given value.
   */
  private fun hookUp(file: VirtualFile, header: Boolean?, pageSize: Int = 100) =
    ScriptedGridDataHookUp(home.project, manager.findDataLoader(file, false)!!, file, { header }).also {
      (it.getPageModel() as MultiPageModel<*, *>).pageSize = pageSize
    }

  /**
   * Renders columns as "name:type" and rows as "row number=first value".
   */
  private fun ScriptedGridDataHookUp.columns() = getDataModel().columns.map { it as DataConsumer.Column }.map { "${it.name}:${it.typeName}" }
  private fun ScriptedGridDataHookUp.rows() = getDataModel().rows.map { it as DataConsumer.Row }.map { "${it.rowNum}=${it.getValue(0)}" }

  @Test
  fun `the loader pages the rows of the file`() {
    val hookUp = hookUp(home.file("letters.csv", "a,1\nb,2\nc,3\nd,4\ne,5\n"), false, pageSize = 2)
    val loader = hookUp.getLoader()
    loader.loadFirstPage()
    assertEquals(listOf("0=a", "1=b"), hookUp.rows())
    loader.loadNextPage()
    assertEquals(listOf("2=c", "3=d"), hookUp.rows())
    loader.loadNextPage()
    assertEquals(listOf("4=e"), hookUp.rows())
    // Five rows in pages of 2 give the pages [a,b], [c,d] and [e]; the last page runs from 4 to 5.
    assertEquals(4 to 5, hookUp.getPageModel().let { it.pageStart to it.pageEnd })
    loader.updateTotalRowCount()
    // The total is known only after updateTotalRowCount.
    assertEquals(5, hookUp.getPageModel().totalRowCount)
  }

  @Test
  fun `columns come from the header row, else are named C0 and on, typed by the first data row`() {
    val file = home.file("short.csv", "name,age,city\nAnna,34\nBen,27\n")
    val headed = hookUp(file, true).apply { getLoader().loadFirstPage(); getLoader().updateTotalRowCount() }
    // The header names the three columns. The first data row "Anna,34" has only two values, so
    // "city" has nothing to be typed from and stays Object.
    assertEquals(listOf("name:String", "age:String", "city:Object"), headed.columns())
    // Row numbers start at 0 after the header row.
    assertEquals(listOf("0=Anna", "1=Ben"), headed.rows())
    assertEquals(2, headed.getPageModel().totalRowCount)
    for (header in listOf(false, null)) {
      val plain = hookUp(file, header).apply { getLoader().loadFirstPage(); getLoader().updateTotalRowCount() }
      // With false or null the header line is data: the columns are named C0 to C2, all String
      // from its three values, and there are 3 rows.
      assertEquals(listOf("C0:String", "C1:String", "C2:String"), plain.columns())
      assertEquals(3, plain.getPageModel().totalRowCount)
    }
  }

  @Test
  fun `types the script declares win over the first data row, and the header row only renames`() {
    val hookUp = hookUp(home.file("lines.txt", "title\nab\n"), true).apply { getLoader().loadFirstPage() }
    // The script declares line:String and length:Integer. The header line "title" renames them
    // "title" and "5" (the length of "title") and leaves the declared types as they are.
    assertEquals(listOf("title:String", "5:Integer"), hookUp.columns())
    assertEquals(listOf("0=ab"), hookUp.rows())
  }

  @Test
  fun `first-row-is-header is kept as a file attribute, null -1, true 1, false 0`() {
    // The same attribute the config is kept under, opened here to read the raw byte.
    val attribute = FileAttribute("scripted_loader_config", 1, true)
    val path = home.file("kept.csv", "a,b\n").toNioPath()
    // The VirtualFile is looked up again for each read, so the value comes from the stored
    // attribute.
    fun fresh() = LocalFileSystem.getInstance().findFileByNioFile(path)!!
    // A file whose config was never set reads as null.
    assertNull(ScriptedLoaderFileConfig[fresh()].firstRowIsHeader)
    for ((value, byte) in listOf(true to 1, false to 0, null to -1)) {
      ScriptedLoaderFileConfig.set(fresh(), ScriptedLoaderFileConfig(value))
      assertEquals(byte, attribute.readFileAttribute(fresh())!!.use { it.readByte().toInt() })
      assertEquals(value, ScriptedLoaderFileConfig[fresh()].firstRowIsHeader)
    }
    val file = fresh()
    // After the loop the stored value is null; modify turns it into true.
    ScriptedLoaderFileConfig.modify(file) { it.withFirstRowIsHeader(true) }
    assertEquals(true, ScriptedLoaderFileConfig[fresh()].firstRowIsHeader)
  }
}

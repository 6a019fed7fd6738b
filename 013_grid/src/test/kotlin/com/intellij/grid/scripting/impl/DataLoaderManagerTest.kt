/*
 * Checks DataLoaderManager against the two loader scripts written by GridHome. It covers finding
 * the loaders and matching them to files, and the file type those files then get. It also covers
 * how the OpenDetectedTables setting picks which loaders to associate, and when file events reload
 * the loaders. The remaining cases are a script that fails to run, and the extension comparison of
 * the stored associations. GridHome and its scripts are shared by every test, so each test
 * rewrites the scripts first, and a test that changes the setting or the scripts puts them back in
 * finally.
 */
package com.intellij.grid.scripting.impl

import com.intellij.database.extensions.DataConsumer
import com.intellij.grid.scripting.impl.DataLoaderManager.DataFileType
import com.intellij.grid.scripting.impl.ScriptedTableFileEditorProvider.OpenDetectedTables
import com.intellij.openapi.components.service
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.fileTypes.FileTypes
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

class DataLoaderManagerTest {
  private val home = GridHome
  private val manager = DataLoaderManager.getInstance()
  /**
   * These files are written again for each test instance, in the shared project folder.
   */
  private val people = home.file("people.csv", "name,age\nAnna,34\n")
  private val notes = home.file("notes.txt", "a note\n")

  @Test
  fun `loader scripts are found, matched to files and make them data files`() {
    home.scripts(true)
    // Loader ids are the script names without ".groovy".
    assertEquals(listOf("csv", "txt"), manager.getDataLoaders().map { it.id })
    assertEquals("csv", manager.findDataLoader(people, true)?.id)
    assertEquals("txt", manager.findDataLoader(notes, false)?.id)
    // Passing true asks for a table-first loader only; txt.groovy sets no TABLE_FIRST, so
    // notes.txt gets none.
    assertNull(manager.findDataLoader(notes, true))
    // The file type of notes.txt turns into DataFileType only once the associations have updated,
    // so the test waits for it.
    home.eventually { FileTypeRegistry.getInstance().getFileTypeByFile(notes) == DataFileType }
    assertEquals(DataFileType, FileTypeRegistry.getInstance().getFileTypeByFile(people))
    // An extension claimed by no loader leaves the file UNKNOWN.
    assertEquals(FileTypes.UNKNOWN, FileTypeRegistry.getInstance().getFileTypeByFile(home.file("x.bin", "")))
  }

  @Test
  fun `loaders to associate follow the setting, and no scripts give null`() {
    home.scripts(true)
    assertEquals(emptyList<Any>(), manager.getDataLoadersToAssociate(OpenDetectedTables.NONE))
    assertEquals(listOf("csv"), manager.getDataLoadersToAssociate(OpenDetectedTables.TABLE_FIRST_FORMATS)?.map { it.id })
    // NONE gives no loaders, TABLE_FIRST_FORMATS gives only csv (the one script with TABLE_FIRST =
    // true), and ALL gives both.
    assertEquals(listOf("csv", "txt"), manager.getDataLoadersToAssociate(OpenDetectedTables.ALL)?.map { it.id })
    assertEquals(listOf("parquet", "json", "xls", "xlsx", "shp"), DataLoaderManager.getDefaultExtensions(OpenDetectedTables.ALL))
    home.scripts(false)
    try {
      assertEquals(emptyList<Any>(), manager.getDataLoaders())
      // With the scripts gone, ALL gives null rather than an empty list, while NONE still gives an
      // empty list.
      assertNull(manager.getDataLoadersToAssociate(OpenDetectedTables.ALL))
      assertEquals(emptyList<Any>(), manager.getDataLoadersToAssociate(OpenDetectedTables.NONE))
    }
    finally {
      // The scripts are written back so that later tests find both loaders.
      home.scripts(true)
    }
  }

  @Test
  fun `a setting change re-associates the extensions`() {
    home.scripts(true)
    // The test waits for the first association before changing the setting; otherwise the later
    // checks could pass only because nothing had been associated yet.
    home.eventually { DataFileType.hasScriptLoader(notes) }
    try {
      home.setting(OpenDetectedTables.TABLE_FIRST_FORMATS) { !DataFileType.hasScriptLoader(notes) }
      assertTrue(DataFileType.hasScriptLoader(people))
      home.setting(OpenDetectedTables.NONE) { !DataFileType.hasScriptLoader(people) }
    }
    finally {
      home.setting(OpenDetectedTables.ALL) { DataFileType.hasScriptLoader(notes) }
    }
  }

  @Test
  fun `only file events in the loaders folder reload the loaders, and a script made or deleted through the VFS adds or drops its loader`() {
    home.scripts(true)
    val loaders = manager.getDataLoaders()
    // fsChanged returns false when no listener reacts. Neither a project file nor a file in the
    // sibling folder "loaders-old" counts, even though that folder's name begins with "loaders".
    assertFalse(home.fsChanged(people.toNioPath()))
    assertFalse(home.fsChanged(home.scripts.resolveSibling("loaders-old").resolve("csv.groovy")))
    // The same list instance shows that the loaders were not reloaded.
    assertTrue(loaders === manager.getDataLoaders())
    val folder = LocalFileSystem.getInstance().findFileByNioFile(home.scripts)!!
    // The script is created through the VFS, which notifies the listeners itself, so fsChanged is
    // not called here.
    folder.createChildData(this, "new.groovy").setBinaryContent("EXTENSIONS = [\"new\"]".toByteArray())
    assertEquals(listOf("csv", "new", "txt"), manager.getDataLoaders().map { it.id }.sorted())
    folder.findChild("new.groovy")!!.delete(this)
    assertEquals(listOf("csv", "txt"), manager.getDataLoaders().map { it.id }.sorted())
  }

  @Test
  fun `a script that fails to run loads nothing and the others still associate`() {
    home.scripts(true)
    // This text does not compile, and it is written with Files behind the VFS, so fsChanged has to
    // be called to announce it.
    Files.writeString(home.scripts.resolve("broken.groovy"), "EXTENSIONS = [")
    try {
      home.fsChanged(home.scripts.resolve("broken.groovy"))
      val broken = manager.getDataLoaders().single { it.id == "broken" }
      assertEquals(emptyList<String>(), broken.associatedExtensions)
      // The failed script set no LOAD, so load throws IllegalStateException before it touches the
      // consumer.
      assertThrows(IllegalStateException::class.java) { broken.load(notes, IgnoringConsumer()) }
      // The other loaders keep their associations despite the broken one.
      home.eventually { DataFileType.hasScriptLoader(notes) }
    }
    finally {
      Files.delete(home.scripts.resolve("broken.groovy"))
      // Deleting the file and announcing the change drops the "broken" loader for the tests that
      // follow.
      home.fsChanged(home.scripts.resolve("broken.groovy"))
    }
  }

  /**
   * Discards everything it is given.
   */
  private class IgnoringConsumer : DataConsumer() {
    override fun consumeColumns(names: Array<String>, types: Array<Class<*>>) {}
    override fun consume(vararg row: Any?) {}
    override fun consumeMessage(message: String?) {}
  }

  @Test
  fun `associated extensions ignore case, and equal sets need equal sizes`() {
    home.scripts(true)
    home.eventually { service<DataLoaderManager.Associations>().contains("TXT") }
    val state = DataLoaderManager.Associations.State().apply { extensions += listOf("csv", "txt") }
    // Case is ignored, so "TXT" and "Csv" equal "csv" and "txt". Sizes must also match: three
    // entries against two compare unequal even though their lowercase forms are the same set.
    assertTrue(state.extensionsEqual(listOf("TXT", "Csv")))
    assertFalse(state.extensionsEqual(listOf("csv", "txt", "CSV")))
    assertFalse(service<DataLoaderManager.Associations>().contains(null))
  }
}

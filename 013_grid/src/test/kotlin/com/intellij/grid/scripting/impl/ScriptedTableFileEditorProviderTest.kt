/*
 * Checks ScriptedTableFileEditorProvider. It covers which files the registered provider accepts
 * and the editor it builds, the choice of loader when only table-first formats are associated, and
 * openEditor adding a single table editor to the current window and selecting it. Tests that
 * change the OpenDetectedTables setting restore ALL in finally.
 */
package com.intellij.grid.scripting.impl

import com.intellij.grid.scripting.impl.DataLoaderManager.DataFileType
import com.intellij.grid.scripting.impl.ScriptedTableFileEditorProvider.OpenDetectedTables
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ScriptedTableFileEditorProviderTest {
  private val home = GridHome.also { it.scripts(true) }
  private val people = home.file("people.csv", "name,age\nAnna,34\nBen,27\n")
  private val notes = home.file("notes.txt", "first\nsecond\n")

  @Test
  fun `the registered provider accepts data files and opens them as tables`() {
    val provider = ScriptedTableFileEditorProvider.getProvider()!!
    // accept turns true only after the associations have updated, so the test waits for it.
    home.eventually { provider.accept(home.project, people) }
    assertFalse(provider.accept(home.project, home.file("x.bin", "")))
    val editor = provider.createEditor(home.project, people)
    assertEquals("csv", editor.loader.id)
    // No header choice is stored for people.csv, so "name,age" counts as data, giving 3 rows.
    assertEquals(3, editor.hookUp.getDataModel().rows.size)
  }

  @Test
  fun `with table-first formats only, createEditor falls back to any loader, and no loader is an error`() {
    val provider = ScriptedTableFileEditorProvider.getProvider()!!
    try {
      home.setting(OpenDetectedTables.TABLE_FIRST_FORMATS) { !DataFileType.hasScriptLoader(notes) }
      // notes.txt is no longer associated, yet createEditor still finds the txt loader.
      assertEquals("txt", provider.createEditor(home.project, notes).loader.id)
      // A file with no loader at all fails with an AssertionError.
      assertThrows(AssertionError::class.java) { provider.createEditor(home.project, home.file("x.bin", "")) }
    }
    finally {
      home.setting(OpenDetectedTables.ALL) { DataFileType.hasScriptLoader(notes) }
    }
  }

  @Test
  fun `openEditor adds the table editor once and selects it`() {
    // false allows the txt loader, which is not table-first.
    val loader = DataLoaderManager.getInstance().findDataLoader(notes, false)!!
    val window = FileEditorManagerEx.getInstanceEx(home.project).splitters.currentWindow!!
    try {
      // With NONE, notes.txt is not associated, so the table editor in the composite can only come
      // from openEditor.
      home.setting(OpenDetectedTables.NONE) { !DataFileType.hasScriptLoader(notes) }
      // The second call must not add a second editor.
      repeat(2) { ScriptedTableFileEditorProvider.openEditor(home.project, notes, loader) }
      val composite = window.getComposite(notes)!!
      assertEquals(1, composite.allEditors.size)
      assertTrue(composite.allEditors.single() is ScriptedTableFileEditor)
      assertSame(composite.allEditors.single(), composite.selectedEditor)
    }
    finally {
      home.setting(OpenDetectedTables.ALL) { DataFileType.hasScriptLoader(notes) }
    }
  }
}

// Stand-in for the host platform's data keys.
package com.intellij.openapi.actionSystem

import com.intellij.ide.CopyProvider
import com.intellij.ide.CutProvider
import com.intellij.ide.DeleteProvider
import com.intellij.ide.PasteProvider
import com.intellij.openapi.vfs.VirtualFile

import com.intellij.openapi.project.Project

object PlatformDataKeys {
  /**
   * These alias the CommonDataKeys keys, so either name reads the same value; the platform gets
   * them by inheritance.
   */
  @JvmField val PROJECT: DataKey<Project> = CommonDataKeys.PROJECT
  @JvmField val VIRTUAL_FILE_ARRAY: DataKey<Array<VirtualFile>> = CommonDataKeys.VIRTUAL_FILE_ARRAY
  @JvmField val COPY_PROVIDER: DataKey<CopyProvider> = DataKey.create("copyProvider")
  @JvmField val CUT_PROVIDER: DataKey<CutProvider> = DataKey.create("cutProvider")
  @JvmField val PASTE_PROVIDER: DataKey<PasteProvider> = DataKey.create("pasteProvider")
  @JvmField val DELETE_ELEMENT_PROVIDER: DataKey<DeleteProvider> = DataKey.create("deleteElementProvider")
}

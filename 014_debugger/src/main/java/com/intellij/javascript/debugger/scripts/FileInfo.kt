package com.intellij.javascript.debugger.scripts

import com.intellij.util.Url
import org.jetbrains.debugger.Script
import javax.swing.Icon

/** A file of the scripts tree: the scripts loaded from its URL. */
open class FileInfo(val name: String, val url: Url, val scripts: MutableList<Script?>) {
  /**
   * Set from outside; [icon] only reads it.
   */
  @Suppress("PropertyName")
  var _icon: Icon? = null

  val icon: Icon? get() = _icon

  fun addScript(script: Script) {
    scripts.add(script)
  }

  /**
   * The tree shows a file by its name.
   */
  override fun toString(): String = name
}

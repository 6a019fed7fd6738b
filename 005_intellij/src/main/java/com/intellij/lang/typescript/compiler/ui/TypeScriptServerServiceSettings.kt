package com.intellij.lang.typescript.compiler.ui

import com.intellij.openapi.util.ModificationTracker
import javax.swing.JComponent

/** Settings a TypeScript service shows of its own in the TypeScript settings page; the plain service has none. */
interface TypeScriptServerServiceSettings {
  /** Counts the changes of these settings. */
  val modificationTracker: ModificationTracker

  /** The settings' part of the page, and its round trip. */
  fun createComponent(): JComponent
  /**
   * reset, apply and isModified act on the component createComponent made, so the page asks for
   * the component first.
   */
  fun reset()
  fun apply()
  val isModified: Boolean
}

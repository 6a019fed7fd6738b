package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.info

import com.intellij.openapi.Disposable
import javax.swing.JComponent

/** The details of one request in the log tabs. */
interface WindowTab : Disposable {
  /**
   * What the tab shows. Whatever the tab holds is released in dispose.
   */
  val component: JComponent
}

// Stand-in for the host platform's link label: a label that calls its listener when clicked.
package com.intellij.ui.components.labels

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JLabel

class LinkLabel<T>(text: String, icon: Icon?, listener: (LinkLabel<T>, T?) -> Unit) : JLabel(text, icon, LEADING) {
  var linkData: T? = null

  init {
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) = listener(this@LinkLabel, linkData)
    })
  }
}

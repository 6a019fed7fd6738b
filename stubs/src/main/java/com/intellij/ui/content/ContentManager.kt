// Stand-in for the host platform's content manager: its contents, one selected and shown in its component.
package com.intellij.ui.content

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

class ContentManager {
  private val list = ArrayList<Content>()
  val component: JComponent = JPanel(BorderLayout())
  val contents: Array<Content> get() = list.toTypedArray()

  var selectedContent: Content? = null
    set(value) {
      field = value
      component.removeAll()
      value?.let { component.add(it.component) }
      component.revalidate()
    }

  fun removeAllContents(dispose: Boolean) {
    list.clear()
    selectedContent = null
  }

  fun addContent(content: Content) {
    list.add(content)
    if (selectedContent == null) selectedContent = content
  }
}

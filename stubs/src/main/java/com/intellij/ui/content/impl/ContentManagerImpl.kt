// Stand-in for the host platform's content manager: its contents, one selected and shown in its component.
package com.intellij.ui.content.impl

import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import java.awt.BorderLayout
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JPanel

open class ContentManagerImpl : ContentManager {
  private val list = ArrayList<Content>()
  private val listeners = CopyOnWriteArrayList<ContentManagerListener>()
  private val component: JComponent = JPanel(BorderLayout())
  private var selected: Content? = null

  override fun getComponent(): JComponent = component
  override fun getContents(): Array<Content> = list.toTypedArray()
  override fun getSelectedContent(): Content? = selected

  override fun setSelectedContent(content: Content?) {
    selected = content
    component.removeAll()
    content?.let { component.add(it.component) }
    component.revalidate()
  }

  /**
   * dispose is ignored, so contents are never disposed here, unlike the platform, which disposes
   * them when it is true.
   */
  override fun removeAllContents(dispose: Boolean) {
    val removed = list.toList()
    list.clear()
    selectedContent = null
    removed.forEach { content -> listeners.forEach { it.contentRemoved(ContentManagerEvent(this, content)) } }
  }

  override fun addContent(content: Content) {
    list.add(content)
    if (selected == null) selectedContent = content
    listeners.forEach { it.contentAdded(ContentManagerEvent(this, content)) }
  }

  override fun addContentManagerListener(listener: ContentManagerListener) { listeners.add(listener) }
}

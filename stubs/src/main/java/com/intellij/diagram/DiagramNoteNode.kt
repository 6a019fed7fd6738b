// Stand-in for the host's diagram note: a node holding a text, attached to another node.
package com.intellij.diagram

import javax.swing.Icon

class DiagramNoteNode(var noteText: String, provider: DiagramProvider<*>) : DiagramNodeBase<String>(provider) {
  override fun getIdentifyingElement(): String = noteText
  override fun getTooltip(): String = noteText
  override fun getIcon(): Icon? = null
  override fun getPresentableTitle(): String = noteText
}

package com.intellij.uml.core.renderers

import com.intellij.diagram.DiagramNoteNode
import javax.swing.JLabel

/** The box of a note on a diagram: the note's text. */
class UmlNoteContainer(val noteNode: DiagramNoteNode) : JLabel("<html>${noteNode.noteText}</html>")

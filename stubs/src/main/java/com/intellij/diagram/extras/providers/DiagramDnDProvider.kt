// Stand-in for the host's drag-and-drop into diagrams: which dropped objects become which diagram elements.
package com.intellij.diagram.extras.providers

interface DiagramDnDProvider<T>

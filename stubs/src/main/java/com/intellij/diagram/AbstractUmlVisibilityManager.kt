// Stand-in for the host's base of the diagram visibility managers.
package com.intellij.diagram

abstract class AbstractUmlVisibilityManager : DiagramVisibilityManager

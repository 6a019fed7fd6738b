// Stand-in for the host's diagram ItemOrderingManager: a strategy a diagram's data model holds.
package com.intellij.diagram

interface DiagramItemOrderingManager

// Stand-in for the host platform's side of the frame a tool window is docked at.
package com.intellij.openapi.wm

enum class ToolWindowAnchor { TOP, LEFT, BOTTOM, RIGHT }

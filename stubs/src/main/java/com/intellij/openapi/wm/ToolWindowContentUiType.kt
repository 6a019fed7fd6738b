// Stand-in for the host platform's ways a tool window shows several contents.
package com.intellij.openapi.wm

enum class ToolWindowContentUiType { TABBED, COMBO }

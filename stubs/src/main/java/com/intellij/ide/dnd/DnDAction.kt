// Stand-in for the host platform's kind of drag-and-drop.
package com.intellij.ide.dnd

enum class DnDAction { COPY, MOVE }

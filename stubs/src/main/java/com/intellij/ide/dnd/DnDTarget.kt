// Stand-in for the host platform's drop target.
package com.intellij.ide.dnd

interface DnDTarget {
  fun drop(event: DnDEvent)
}

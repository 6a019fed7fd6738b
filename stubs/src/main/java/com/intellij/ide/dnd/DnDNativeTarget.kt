// Stand-in for the host platform's drop target of things dragged in from outside the IDE (files of the OS).
package com.intellij.ide.dnd

import java.awt.datatransfer.Transferable

interface DnDNativeTarget : DnDTarget {
  class EventInfo(val transferable: Transferable)
}

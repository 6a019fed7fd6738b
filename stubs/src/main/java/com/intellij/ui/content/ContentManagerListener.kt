// Stand-in for the host platform's listener of the contents added to and removed from a content manager.
package com.intellij.ui.content

interface ContentManagerListener {
  fun contentAdded(event: ContentManagerEvent) {}
  fun contentRemoved(event: ContentManagerEvent) {}
}

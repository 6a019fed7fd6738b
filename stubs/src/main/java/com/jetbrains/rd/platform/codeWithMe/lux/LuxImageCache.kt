// Stand-in for the collaboration plugin's cache of images sent to clients; the backend's side tells which windows'
// images were dropped.
package com.jetbrains.rd.platform.codeWithMe.lux

import java.util.concurrent.CopyOnWriteArrayList

class LuxImageCache {
  class Backend {
    private val removedHandlers = CopyOnWriteArrayList<(List<Int>) -> Unit>()

    fun onItemsRemoved(handler: (List<Int>) -> Unit) {
      removedHandlers.add(handler)
    }

    fun removeItems(ids: List<Int>) = removedHandlers.forEach { it(ids) }
  }
}

// Stand-in for the host platform's callback of an action that ends done or rejected.
package com.intellij.openapi.util

class ActionCallback {
  @Volatile var isDone = false
    private set
  @Volatile var isRejected = false
    private set

  fun setDone() { if (!isRejected) isDone = true }

  fun setRejected() { if (!isDone) isRejected = true }

  companion object {
    @JvmField val DONE = ActionCallback().apply { setDone() }
    @JvmField val REJECTED = ActionCallback().apply { setRejected() }
  }
}

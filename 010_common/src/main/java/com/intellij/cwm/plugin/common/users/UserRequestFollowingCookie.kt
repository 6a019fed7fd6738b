package com.intellij.cwm.plugin.common.users

/** Marks following requests this participant sends, so that their echo is not taken for a request of another. */
object UserRequestFollowingCookie {
  private val local = ThreadLocal.withInitial { false }

  val isLocalChange: Boolean get() = local.get()

  fun using(action: () -> Unit) {
    // The previous value is restored, so nested calls stay marked until the outermost one ends.
    val before = local.get()
    local.set(true)
    try { action() } finally { local.set(before) }
  }
}

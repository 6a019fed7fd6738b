package com.intellij.cwm.plugin.common.control.following

/** Marks tool windows opened by following rather than by the user, for as long as the opening runs. */
object CodeWithMeToolWindowCookie {
  /**
   * Per thread: only code run on the thread doing the opening sees the mark.
   */
  private val autoOpening = ThreadLocal.withInitial { false }

  val isAutoOpening: Boolean get() = autoOpening.get()

  fun autoOpen(action: () -> Unit) {
    autoOpening.set(true)
    try { action() } finally { autoOpening.set(false) }
  }
}

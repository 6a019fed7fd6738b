package com.intellij.cwm.plugin.common

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import java.util.WeakHashMap

/** The notifications of a shared session; each waits, with its action if it has one, until it is acted on. */
object CommonNotifications {
  enum class DisplayId(val value: String) {
    FOLLOW_REQUEST("codeWithMe.follow.request"),
    FOLLOWING_RETARGET("codeWithMe.following.retarget"),
    FOLLOWING_STOPPED("codeWithMe.following.stopped"),
  }

  class Shown(val id: DisplayId, val text: String, val action: (() -> Unit)?)

  private val log = Logger.getInstance(CommonNotifications::class.java)
  /**
   * Weak keys let a disposed project's list be collected. WeakHashMap is not thread-safe, hence
   * every access is synchronized.
   */
  private val shown = WeakHashMap<Project, MutableList<Shown>>()

  fun show(project: Project, id: DisplayId, text: String, action: (() -> Unit)? = null) {
    log.info("${id.value}: $text")
    /**
     * Notifications are kept per project, in the order they were shown.
     */
    synchronized(shown) { shown.getOrPut(project) { ArrayList() }.add(Shown(id, text, action)) }
  }

  /** The notifications shown in [project] and not yet taken. */
  fun take(project: Project): List<Shown> = synchronized(shown) { shown.remove(project).orEmpty() }
}

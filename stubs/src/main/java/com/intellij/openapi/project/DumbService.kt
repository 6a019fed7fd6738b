// Stand-in for the host platform's indexing state of a project; this host builds no indexes, so a project is never dumb.
package com.intellij.openapi.project

object DumbService {
  @JvmStatic
  fun isDumb(project: Project): Boolean = false

  /**
   * One object serves every project here; the platform keeps one per project.
   */
  @JvmStatic
  fun getInstance(project: Project): DumbService = this

  @JvmStatic fun isDumbAware(thing: Any?): Boolean = thing is DumbAware

  /** Whether [thing] may be used now: anything, as indexes are never being built. */
  fun isUsableInCurrentContext(thing: Any?): Boolean = true

  /** Runs [runnable] once indexes are built: now. */
  fun runWhenSmart(runnable: Runnable) = runnable.run()

  /** Runs [runnable] later on the event dispatch thread, once indexes are built. */
  fun smartInvokeLater(runnable: Runnable) = javax.swing.SwingUtilities.invokeLater(runnable)
}

// Stand-in for the entity database's binding to the running thread.
package com.jetbrains.rhizomedb

object DbContext {
  private val bound = ThreadLocal<DB?>()
  val current: DB? get() = bound.get()

  fun isBound(): Boolean = bound.get() != null

  fun <T> bind(db: DB, action: () -> T): T {
    val previous = bound.get()
    bound.set(db)
    try { return action() } finally { bound.set(previous) }
  }
}

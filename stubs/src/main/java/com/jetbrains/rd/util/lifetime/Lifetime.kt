// Stand-in for the reactive framework's lifetime: a scope that runs its termination actions once, when it ends.
package com.jetbrains.rd.util.lifetime

open class Lifetime internal constructor() {
  private val actions = ArrayList<() -> Unit>()
  internal var alive = true
    private set

  /** Runs [action] when this lifetime ends; at once if it has already ended. */
  fun onTermination(action: () -> Unit) {
    synchronized(actions) { if (alive) { actions.add(action); return } }
    action()
  }

  /** Closes [closeable] when this lifetime ends. */
  fun onTermination(closeable: AutoCloseable) = onTermination { closeable.close() }

  /** A lifetime that ends with this one, or earlier by its own terminate. */
  fun createNested(): LifetimeDefinition = LifetimeDefinition().also { nested -> onTermination { nested.terminate() } }

  /** Runs [action] when this lifetime ends, if it is still alive now. */
  fun onTerminationIfAlive(action: () -> Unit): Boolean = synchronized(actions) { alive.also { if (it) actions.add(action) } }

  /** Runs [opening] now and [closing] when this lifetime ends; nothing if it has ended already. */
  fun bracket(opening: () -> Unit, closing: () -> Unit) {
    if (!alive) return
    opening()
    onTermination(closing)
  }

  /** Runs [opening] now and [closing] when this lifetime ends, if it is alive now. */
  fun bracketIfAlive(opening: () -> Unit, closing: () -> Unit) = bracket(opening, closing)

  /** A coroutine scope cancelled when this lifetime ends. */
  val coroutineScope: kotlinx.coroutines.CoroutineScope by lazy {
    kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob()).also { scope ->
      onTermination { scope.coroutineContext[kotlinx.coroutines.Job]?.cancel() }
    }
  }

  companion object {
    /** The lifetime that never ends. */
    @JvmField val Eternal = Lifetime()
    val eternal: Lifetime get() = Eternal
  }

  internal fun terminateCore() {
    val toRun = synchronized(actions) {
      if (!alive) return
      alive = false
      actions.reversed().also { actions.clear() }
    }
    toRun.forEach { it() }
  }
}

val Lifetime.isAlive: Boolean get() = alive


val Lifetime.isNotAlive: Boolean get() = !alive

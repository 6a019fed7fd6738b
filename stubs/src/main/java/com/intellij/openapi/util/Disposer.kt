// Stand-in for the host platform's disposer: a tree of disposables, children disposed before their parent.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.Collections
import java.util.IdentityHashMap

/**
 * Keeps parents and children in maps shared under this object's lock, and disposes children
 * last-registered first; unlike the platform's Disposer, register does not refuse a disposable
 * registered to itself.
 */
object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
  private val parents = IdentityHashMap<Disposable, Disposable>()
  private val disposed = Collections.newSetFromMap(java.util.WeakHashMap<Disposable, Boolean>())

  @JvmStatic
  fun register(parent: Disposable, child: Disposable) {
    synchronized(this) {
      check(parent !in disposed) { "Parent already disposed: $parent" }
      parents.remove(child)?.let { children[it]?.remove(child) }
      children.getOrPut(parent) { ArrayList() }.add(child)
      parents[child] = parent
    }
  }

  @JvmStatic
  fun tryRegister(parent: Disposable, child: Disposable): Boolean =
    synchronized(this) { if (parent in disposed) false else { register(parent, child); true } }

  @JvmStatic
  @JvmOverloads
  fun newDisposable(debugName: String = "newDisposable"): Disposable = object : Disposable {
    override fun dispose() {}
    override fun toString() = debugName
  }

  /** A new disposable, disposed with [parentDisposable]. */
  @JvmStatic
  fun newDisposable(parentDisposable: Disposable): Disposable = newDisposable().also { register(parentDisposable, it) }

  @JvmStatic
  fun isDisposed(disposable: Disposable): Boolean = synchronized(this) { disposable in disposed }

  @JvmStatic
  fun dispose(disposable: Disposable) {
    val kids = synchronized(this) {
      if (!disposed.add(disposable)) return
      parents.remove(disposable)?.let { children[it]?.remove(disposable) }
      children.remove(disposable).orEmpty().reversed()
    }
    kids.forEach { dispose(it) }
    disposable.dispose()
  }
}

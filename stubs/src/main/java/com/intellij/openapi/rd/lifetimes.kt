// Stand-in for the host platform's bridge from disposables to protocol lifetimes.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/** A lifetime that ends when this disposable is disposed, or earlier by its own terminate. */
fun Disposable.defineNestedLifetime(): LifetimeDefinition = LifetimeDefinition().also { definition ->
  Disposer.register(this) { definition.terminate() }
}

/** A lifetime that ends when [disposable] is disposed, or earlier by its own terminate. */
@JvmName("defineNestedLifetimeOf")
fun defineNestedLifetime(disposable: Disposable): LifetimeDefinition = disposable.defineNestedLifetime()

/** A disposable that is disposed when this lifetime ends. */
fun com.jetbrains.rd.util.lifetime.Lifetime.createNestedDisposable(): Disposable =
  Disposer.newDisposable().also { disposable -> onTermination { Disposer.dispose(disposable) } }

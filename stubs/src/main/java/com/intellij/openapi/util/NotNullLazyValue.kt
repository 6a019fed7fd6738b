// Stand-in for the host platform's lazily computed value: computed once, on first use.
package com.intellij.openapi.util

import java.util.function.Supplier

class NotNullLazyValue<T : Any> private constructor(supplier: Supplier<T>) {
  private val lazyValue = kotlin.lazy { supplier.get() }

  val value: T get() = lazyValue.value

  companion object {
    @JvmStatic
    fun <T : Any> lazy(supplier: Supplier<T>): NotNullLazyValue<T> = NotNullLazyValue(supplier)

    @JvmStatic
    fun <T : Any> atomicLazy(supplier: Supplier<T>): NotNullLazyValue<T> = NotNullLazyValue(supplier)
  }
}

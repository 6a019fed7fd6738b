// Stand-in for the reactive framework's property that can be set.
package com.jetbrains.rd.util.reactive

interface IProperty<T> : IPropertyView<T> {
  override var value: T
  fun set(value: T)
}

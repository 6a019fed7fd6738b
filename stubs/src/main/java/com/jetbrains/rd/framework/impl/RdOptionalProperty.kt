// Stand-in for the protocol framework's optional property entity: empty until set.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

/**
 * Setting it notifies only local handlers; the framework's bound property also sends the value
 * across.
 */
class RdOptionalProperty<T : Any>(val valueSerializer: ISerializer<T>) : RdBindableBase(), IOptProperty<T> by OptProperty() {
  var optimizeNested = false

  override fun print(printer: PrettyPrinter) {
    super.print(printer)
    printer.print(" = ")
    valueOrNull.print(printer)
  }

  override fun deepClone() = RdOptionalProperty(valueSerializer).also { copy -> valueOrNull?.let { copy.set(it) } }
}

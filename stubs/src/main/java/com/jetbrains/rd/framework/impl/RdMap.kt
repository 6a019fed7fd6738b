// Stand-in for the protocol framework's map entity: a viewable map with its key and value serializers.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

/**
 * Changes reach only handlers in this process; the framework's bound map also sends them across.
 */
class RdMap<K : Any, V : Any>(val keySzr: ISerializer<K>, val valSzr: ISerializer<V>) : RdBindableBase(),
  IMutableViewableMap<K, V> by ViewableMap() {

  override fun print(printer: PrettyPrinter) {
    super.print(printer)
    printer.print(" [")
    entries.forEachIndexed { i, (k, v) -> if (i > 0) printer.print(", "); k.print(printer); printer.print(" => "); v.print(printer) }
    printer.print("]")
  }

  override fun deepClone() = RdMap(keySzr, valSzr).also { it.putAll(this) }
}

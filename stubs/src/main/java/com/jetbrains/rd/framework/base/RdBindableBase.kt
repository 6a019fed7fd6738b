// Stand-in for the protocol framework's bindable entity: an id, named children, printing and deep cloning.
package com.jetbrains.rd.framework.base

import com.jetbrains.rd.framework.IRdDynamic
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

abstract class RdBindableBase : IPrintable, IRdDynamic {
  var rdid: RdId = RdId.Null
    internal set
  /** The entity this one is bound under. */
  var parent: IRdDynamic? = null
  /** The protocol this entity is bound to. */
  var protocol: com.jetbrains.rd.framework.IProtocol? = null
  val bindableChildren = mutableListOf<Pair<String, Any>>()
  /** Whether the entity is bound to a protocol. */
  val isBound: Boolean get() = protocol != null

  override fun print(printer: PrettyPrinter) = printer.print("${javaClass.simpleName} (${rdid.hash})")

  /** An unbound copy with the same contents. */
  abstract fun deepClone(): RdBindableBase
}

fun <T : RdBindableBase> T.withId(id: RdId): T = apply { rdid = id }

@Suppress("UNCHECKED_CAST")
fun <T : RdBindableBase> T.deepClonePolymorphic(): T = deepClone() as T

// Stand-in for the host's consumer of a result that is obsolete when its owner is.
package org.jetbrains.concurrency

import java.util.function.Consumer

abstract class ObsolescentConsumer<T>(private val obsolescent: Obsolescent) : Obsolescent, Consumer<T> {
  override val isObsolete: Boolean get() = obsolescent.isObsolete
}

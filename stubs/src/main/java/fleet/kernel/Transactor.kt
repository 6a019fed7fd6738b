// Stand-in for the kernel's transactor as a coroutine-context element: what applies changes to the database.
package fleet.kernel

import kotlin.coroutines.CoroutineContext

interface Transactor : CoroutineContext.Element {
  override val key: CoroutineContext.Key<*> get() = Transactor

  companion object : CoroutineContext.Key<Transactor>
}

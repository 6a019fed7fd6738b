// Stand-in for the kernel's clock of the changes this client has seen.
package fleet.kernel.rebase

import com.jetbrains.rhizomedb.DB
import fleet.util.VectorClock

val DB.clientClock: VectorClock? get() = clock.takeIf { it.clock.isNotEmpty() }

// Stand-in for the entity database's snapshot: the clock of the changes it holds.
package com.jetbrains.rhizomedb

import fleet.util.VectorClock

class DB(@Volatile var clock: VectorClock)

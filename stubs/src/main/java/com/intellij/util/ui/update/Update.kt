<<<<<<< HEAD
// Stand-in for the host platform's update of a merging queue: equal identities merge into the last one queued.
package com.intellij.util.ui.update

abstract class Update(private val identity: Any) : Runnable {
  override fun equals(other: Any?): Boolean = other is Update && other.identity == identity
  override fun hashCode(): Int = identity.hashCode()
=======
// Stand-in for the host platform's queued update: runs once; a later one may take the place of an earlier equal one.
package com.intellij.util.ui.update

abstract class Update(val identity: Any) : Runnable {
  open fun canEat(update: Update): Boolean = false
>>>>>>> main
}

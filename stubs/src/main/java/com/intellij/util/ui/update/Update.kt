// Stand-in for the host platform's queued update: runs once; a later one takes the place of an earlier one it equals
// (same identity) or eats.
package com.intellij.util.ui.update

abstract class Update(val identity: Any) : Runnable {
  open fun canEat(update: Update): Boolean = false

  override fun equals(other: Any?): Boolean = other is Update && other.identity == identity
  override fun hashCode(): Int = identity.hashCode()
}

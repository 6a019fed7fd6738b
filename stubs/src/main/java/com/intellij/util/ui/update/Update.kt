// Stand-in for the host platform's update of a merging queue: equal identities merge into the last one queued.
package com.intellij.util.ui.update

abstract class Update(private val identity: Any) : Runnable {
  override fun equals(other: Any?): Boolean = other is Update && other.identity == identity
  override fun hashCode(): Int = identity.hashCode()
}

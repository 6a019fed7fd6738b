// Stand-in for the host's marker of work whose result may no longer be wanted.
package org.jetbrains.concurrency

interface Obsolescent {
  val isObsolete: Boolean
}

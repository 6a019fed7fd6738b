// Stand-in for the reactive framework's lifetime definition: the owner's handle that ends its lifetime.
package com.jetbrains.rd.util.lifetime

class LifetimeDefinition : Lifetime() {
  /** The lifetime this definition ends. */
  val lifetime: Lifetime get() = this

  /** Ends the lifetime: its actions run once, in reverse order of registration. */
  fun terminate() = terminateCore()

  /** Ends the lifetime, also from inside one of its own actions. */
  fun terminate(supportsTerminationUnderExecution: Boolean) = terminateCore()
}

// Stand-in for the thin client's obfuscated entitlement check (f.o.z()); it always refuses: the caller's
// `cwmActionsAllowed = !f.o.z()` stays false.
package com.jetbrains.thinclient.o

class f {
  object o {
    @JvmStatic fun z(): Boolean = true
  }
}

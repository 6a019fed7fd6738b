// Stand-in for the thin client's obfuscated entitlement check (f.o.z()); it answers false.
package com.jetbrains.thinclient.o

class f {
  object o {
    @JvmStatic fun z(): Boolean = false
  }
}

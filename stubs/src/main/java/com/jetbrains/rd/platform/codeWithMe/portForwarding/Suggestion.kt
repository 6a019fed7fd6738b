// Stand-in for the collaboration plugin's suggestion of a port to forward.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

interface Suggestion {
  val suggestedHostPort: Int
}

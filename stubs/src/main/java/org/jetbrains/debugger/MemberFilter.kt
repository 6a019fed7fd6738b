// Stand-in for the JavaScript debugger core's filter of the members shown and the source names they get.
package org.jetbrains.debugger

interface MemberFilter {
  fun isMemberVisible(variable: Variable): Boolean

  fun rawNameToSource(variable: Variable): String
}

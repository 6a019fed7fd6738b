// Stand-in for the JavaScript plugin's type: its text, where it comes from, and its members as a record.
package com.intellij.lang.javascript.psi

import com.intellij.lang.javascript.psi.types.JSTypeSource

interface JSType {
  val source: JSTypeSource
  val typeText: String

  /** The type's members (properties and call signatures). */
  fun asRecordType(): JSRecordType

  /** The same type, checked strictly or loosely. */
  fun copyWithStrict(isStrict: Boolean): JSType = this
}

// Stand-in for the protocol platform's constants: the characters a participant's name may not hold.
package com.jetbrains.rd.platform

object RdConstants {
  /** Control characters and the markup and path characters. */
  val notAllowedNameCharactersRegex: Regex = Regex("[\\p{Cntrl}<>&\"'/\\\\]")
}

package com.jetbrains.rd.platform.codeWithMe.coroutines

/**
 * Defines a logical name for an object.
 */
interface Named {
  val name: String
}

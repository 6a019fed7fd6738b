/*
 * Three ping levels as a sealed class of data objects, so a when over Status needs no else branch.
 */
package com.jetbrains.thinclient.diagnostics

class PingStatus {
  companion object {
    sealed class Status {
      data object Normal : Status()
      data object Warning : Status()
      data object Danger : Status()
    }
  }
}

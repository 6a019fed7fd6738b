// Stand-in for the account service's sign-in provider (a third-party identity), by its id and icon address.
package com.jetbrains.auth.providers

interface AuthProvider {
  val id: String
  val iconUrl: String?
}

// Stand-in for the host platform's item that can be navigated to, shown by its name.
package com.intellij.navigation

interface NavigationItem {
  val name: String?
}

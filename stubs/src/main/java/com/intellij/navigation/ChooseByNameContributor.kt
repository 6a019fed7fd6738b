// Stand-in for the host platform's source of named items for a go-to-by-name search.
package com.intellij.navigation

interface ChooseByNameContributor {
  fun getNames(includeNonProjectItems: Boolean): Array<String>
}

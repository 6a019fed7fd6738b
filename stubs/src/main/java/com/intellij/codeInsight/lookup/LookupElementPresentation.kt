// Stand-in for the host platform's look of a completion item: its text and type text.
package com.intellij.codeInsight.lookup

class LookupElementPresentation {
  var itemText: String? = null
  var typeText: String? = null
}

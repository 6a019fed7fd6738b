// Stand-in for the host platform's look of a completion item: its text, type text and icon.
package com.intellij.codeInsight.lookup

class LookupElementPresentation {
  var itemText: String? = null
  var typeText: String? = null
  var icon: javax.swing.Icon? = null
}

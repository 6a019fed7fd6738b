// Stand-in for the host platform's text builder of a "got it" tooltip: text with links that run an action.
package com.intellij.ui

class GotItTextBuilder {
  internal val links = ArrayList<Pair<String, () -> Unit>>()

  /** A link with [text] that runs [action] when clicked; the text to put in the tooltip. */
  fun link(text: String, action: () -> Unit): String {
    links.add(text to action)
    return "<a href=\"${links.size - 1}\">$text</a>"
  }
}

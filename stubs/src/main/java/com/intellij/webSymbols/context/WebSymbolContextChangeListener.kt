// Stand-in for the host platform's listener to changes of the web-symbols context (frameworks in use) of a project.
package com.intellij.webSymbols.context

import com.intellij.util.messages.Topic

interface WebSymbolContextChangeListener {
  fun contextMayHaveChanged()

  companion object {
    @JvmStatic
    val TOPIC: Topic<WebSymbolContextChangeListener> = Topic(WebSymbolContextChangeListener::class.java)
  }
}

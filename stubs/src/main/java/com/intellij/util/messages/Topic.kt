// Stand-in for the host platform's message-bus topic: a name and the listener interface its messages go to.
package com.intellij.util.messages

class Topic<L>(val displayName: String, val listenerClass: Class<L>) {
  override fun toString(): String = "Topic($displayName)"
}

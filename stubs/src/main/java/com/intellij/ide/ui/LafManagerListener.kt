// Stand-in for the host platform's listener of changes of the look and feel.
package com.intellij.ide.ui

import com.intellij.util.messages.Topic

fun interface LafManagerListener {
  fun lookAndFeelChanged()

  companion object {
    @JvmField val TOPIC = Topic("look and feel", LafManagerListener::class.java)
  }
}

// Stand-in for the remote-development platform's re-entrance guard over a boolean property.
package com.jetbrains.rd.platform.util

import com.jetbrains.rd.util.reactive.IProperty

/** Runs [action] with the property true; does nothing when it is already true (a run in progress). */
fun IProperty<Boolean>.noReenter(action: () -> Unit) {
  if (value) return
  value = true
  try {
    action()
  } finally {
    value = false
  }
}

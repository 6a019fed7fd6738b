package com.jetbrains.thinclient.ui

import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.GraphicsEnvironment
import javax.swing.Timer

/** Calls [listener] when the screens (their number, bounds or scale) change, while this lifetime lasts. */
fun Lifetime.addDisplayChangeListener(listener: () -> Unit) {
  // Headless means no screens to watch, so no timer is started.
  if (GraphicsEnvironment.isHeadless()) return
  fun screens() = GraphicsEnvironment.getLocalGraphicsEnvironment().screenDevices.map { it.defaultConfiguration.let { c -> c.bounds to c.defaultTransform.scaleX } }
  var last = screens()
  // A Swing timer polls once a second. The listener runs only when the list of bounds and scales
  // differs from the last one seen.
  val timer = Timer(1000) { screens().let { if (it != last) { last = it; listener() } } }
  timer.start()
  onTermination { timer.stop() }
}

package com.jetbrains.rdserver.ui.converters.utils

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.TrackOptions
import java.awt.Component
import java.beans.PropertyChangeListener
import javax.swing.JComponent

/** Keeps a converted control in step with properties of its Swing component, while its lifetime lives. */
object ComponentPropertiesTrackerUtil {
  /** The control is enabled as long as the component is. */
  fun trackComponentDefaultProperties(component: Component, trackOptions: TrackOptions, control: BeControl, lifetime: Lifetime) {
    // Only changes are passed on; the control's enabled value is not set here at first.
    trackProperty(component, "enabled", trackOptions, lifetime) { control.enabled.set(component.isEnabled) }
  }

  /** Gives [handler] the client property [name] of [component] now and on each change. */
  fun trackComponentNamedProperty(component: JComponent, name: String, trackOptions: TrackOptions, lifetime: Lifetime, handler: (Any?) -> Unit) {
    // The first value goes out even with component tracking off; only later changes depend on it.
    handler(component.getClientProperty(name))
    trackProperty(component, name, trackOptions, lifetime) { handler(component.getClientProperty(name)) }
  }

  private fun trackProperty(component: Component, name: String, trackOptions: TrackOptions, lifetime: Lifetime, onChange: () -> Unit) {
    if (!trackOptions.componentChangeTrack) return
    val listener = PropertyChangeListener { onChange() }
    // Added only while the lifetime is alive and removed when it ends, so a terminated lifetime
    // leaves no listener behind.
    lifetime.bracketIfAlive({ component.addPropertyChangeListener(name, listener) }, { component.removePropertyChangeListener(name, listener) })
  }
}

package com.jetbrains.thinclient.lux.local

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import javax.swing.JComponent

/** Makes the frontend's own component for the local components of a remote panel that it accepts. */
interface LuxFrontendLocalComponentBinder {
  /**
   * True if this binder makes the component for model; bind is meant only for such models.
   */
  fun accept(model: LxLocalComponent): Boolean

  /**
   * The returned component serves model within panel for as long as lifetime lasts.
   */
  fun bind(lifetime: Lifetime, model: LxLocalComponent, panel: LuxFrontendPanel): JComponent

  companion object {
    val EP_NAME = ExtensionPointName<LuxFrontendLocalComponentBinder>("com.jetbrains.thinclient.luxLocalComponentBinder")
  }
}

package com.jetbrains.thinclient.lux.rendering

/** Told when the renderer has taken a new frame of the backend's drawing. */
interface LuxRendererListener {
  /**
   * The new frame's size in pixels, given before the panel is repainted.
   */
  fun rendererUpdated(width: Int, height: Int)
}

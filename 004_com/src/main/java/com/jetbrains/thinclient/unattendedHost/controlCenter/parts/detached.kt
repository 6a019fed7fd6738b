package com.jetbrains.thinclient.unattendedHost.controlCenter.parts

/** Whether the control-center popup has been detached from its label into a window of its own. */
@Volatile
internal var detached: Boolean = false

/**
 * Reads the volatile flag, so a write from another thread is seen.
 */
internal fun isDetached(): Boolean = detached

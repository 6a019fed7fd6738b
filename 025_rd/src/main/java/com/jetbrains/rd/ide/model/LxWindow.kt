package com.jetbrains.rd.ide.model

/**
 * A backend panel shown as a window of its own on the frontend.
 */
class LxWindow(location: String, layoutSource: LuxLayoutSource = LuxLayoutSource.Backend) : LxPanel(location, layoutSource)

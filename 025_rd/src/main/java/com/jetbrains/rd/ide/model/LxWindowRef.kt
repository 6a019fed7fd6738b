package com.jetbrains.rd.ide.model

/**
 * A window as the other side can find it: a project frame, a window it shows by remote UI (its number), or another window.
 */
sealed class LxWindowRef

class LxIdeFrameRef : LxWindowRef()

class LxNonLuxWindowRef : LxWindowRef()

/**
 * luxId is the window's number; the other two kinds carry no data.
 */
data class LxLuxWindowRef(val luxId: Int) : LxWindowRef()

// Stand-in for the remote-UI protocol's a point on the screen.
package com.jetbrains.rd.ide.model

data class LxPoint(val x: Int, val y: Int)

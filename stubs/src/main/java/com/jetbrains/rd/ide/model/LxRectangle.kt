// Stand-in for the remote-UI protocol's a rectangle.
package com.jetbrains.rd.ide.model

data class LxRectangle(val x: Int, val y: Int, val width: Int, val height: Int)

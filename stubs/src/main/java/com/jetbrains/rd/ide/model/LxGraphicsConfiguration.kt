// Stand-in for the remote-UI protocol's the screen a panel is shown on: its bounds and scale.
package com.jetbrains.rd.ide.model

data class LxGraphicsConfiguration(val x: Int, val y: Int, val width: Int, val height: Int, val scale: Double)

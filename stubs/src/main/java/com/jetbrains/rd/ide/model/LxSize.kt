// Stand-in for the remote-UI protocol's a size.
package com.jetbrains.rd.ide.model

data class LxSize(val width: Int, val height: Int)

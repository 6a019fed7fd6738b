// Stand-in for the remote-UI protocol's a mouse cursor by its AWT type.
package com.jetbrains.rd.ide.model

data class LxCursor(val type: Int)

// Stand-in for the remote-development UI model of a control's size: its own, or one given.
package com.jetbrains.ide.model.uiautomation

sealed class BeControlSize

object BeControlSizeDefault : BeControlSize()

data class BeControlSizeCustom(val width: Int, val height: Int) : BeControlSize()

// Stand-in for the remote-development UI model of the id a client knows a component by.
package com.jetbrains.ide.model.uiautomation

data class UIElementId(val id: String)

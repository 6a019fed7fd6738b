// Stand-in for the remote-development UI model of whether a tool window is hidden, shown, or active.
package com.jetbrains.ide.model.uiautomation

enum class BeToolWindowState { Hidden, Shown, Active }

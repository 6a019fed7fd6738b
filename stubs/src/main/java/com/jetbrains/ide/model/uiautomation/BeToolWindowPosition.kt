// Stand-in for the remote-development UI model of the side a tool window is docked at.
package com.jetbrains.ide.model.uiautomation

enum class BeToolWindowPosition { Left, Right, Bottom, Top }

// Stand-in for the remote-development UI model of the side of its point a popup or balloon is preferred at.
package com.jetbrains.ide.model.uiautomation

enum class BePreferredPosition { Below, Above, Left, Right }

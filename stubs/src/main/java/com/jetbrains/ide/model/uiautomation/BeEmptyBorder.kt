// Stand-in for the remote-development UI model of an empty border.
package com.jetbrains.ide.model.uiautomation

class BeEmptyBorder : BeBorder()

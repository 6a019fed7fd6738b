// Stand-in for the remote-development UI model of a control's border.
package com.jetbrains.ide.model.uiautomation

abstract class BeBorder

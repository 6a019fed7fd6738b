// Stand-in for the remote-development UI model of a control.
package com.jetbrains.ide.model.uiautomation

abstract class BeControl

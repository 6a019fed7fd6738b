// Stand-in for the remote-development UI model of a control wrapped with behaviour of its own (a balloon's content).
package com.jetbrains.ide.model.uiautomation

class BeBehaviorControl(val control: BeControl) : BeControl()

// Stand-in for the remote-development UI model of a button: its text, and what a click does.
package com.jetbrains.ide.model.uiautomation

class BeButton(val text: String, val onClick: () -> Unit) : BeControl()

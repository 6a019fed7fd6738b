// Stand-in for the remote-development UI model of a link: its text, and what a click does.
package com.jetbrains.ide.model.uiautomation

class BeLink(val text: String, val onClick: () -> Unit) : BeControl()

// Stand-in for the remote-development UI model of a panel that scrolls its content.
package com.jetbrains.ide.model.uiautomation

class BeScrollPanel(val content: BeControl, val policy: BeScrollbarPolicy) : BeControl()

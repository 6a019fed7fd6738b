// Stand-in for the remote-development UI model of a titled border: its title, indent and outer margin.
package com.jetbrains.ide.model.uiautomation

class BeTitledBorder(val title: String, val indent: Int, val margin: BeMargin) : BeBorder()

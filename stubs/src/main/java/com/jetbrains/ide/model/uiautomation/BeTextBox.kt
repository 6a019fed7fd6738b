// Stand-in for the remote-development UI model of a text box: its text.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty

class BeTextBox(val text: IProperty<String>) : BeControl()

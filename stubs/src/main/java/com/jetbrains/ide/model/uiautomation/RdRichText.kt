// Stand-in for the remote-development UI model of a styled text: the text, its font style and its colour.
package com.jetbrains.ide.model.uiautomation

import java.awt.Color

data class RdRichText(val text: String, val style: Int, val foreground: Color?)

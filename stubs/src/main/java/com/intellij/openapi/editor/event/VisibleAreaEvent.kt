// Stand-in for the host platform's event of an editor's visible area changing: the area before and after.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Editor
import java.awt.Rectangle
import java.util.EventObject

class VisibleAreaEvent(val editor: Editor, val oldRectangle: Rectangle?, val newRectangle: Rectangle) : EventObject(editor)

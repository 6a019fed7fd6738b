// Stand-in for the host platform's event of an editor's visible area changing.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Editor
import java.util.EventObject

class VisibleAreaEvent(editor: Editor) : EventObject(editor)

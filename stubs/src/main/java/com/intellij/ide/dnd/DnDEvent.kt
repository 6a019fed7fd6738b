// Stand-in for the host platform's drop: what is dropped, how, and where in the target component.
package com.intellij.ide.dnd

import java.awt.Point

class DnDEvent(val attachedObject: Any, val action: DnDAction, val point: Point)

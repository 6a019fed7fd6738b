// Stand-in for the host platform's editor mouse event: a mouse event in an editor.
package com.intellij.openapi.editor.event

class EditorMouseEvent

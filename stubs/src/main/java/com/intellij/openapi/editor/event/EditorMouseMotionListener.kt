// Stand-in for the host platform's editor mouse motion listener: told of mouse moves in an editor.
package com.intellij.openapi.editor.event

interface EditorMouseMotionListener

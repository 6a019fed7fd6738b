// Stand-in for the host platform's editor mouse listener: told of clicks in an editor.
package com.intellij.openapi.editor.event

interface EditorMouseListener

// Stand-in for the host platform's editor popup handler: shows a context menu for a mouse event in an editor.
package com.intellij.openapi.editor.ex

interface EditorPopupHandler

// Stand-in for the host platform's text drawing callback: draws a run of text as an editor would.
package com.intellij.openapi.editor.impl

interface TextDrawingCallback

// Stand-in for the host platform's editor gutter: the strip beside an editor's text.
package com.intellij.openapi.editor

interface EditorGutter

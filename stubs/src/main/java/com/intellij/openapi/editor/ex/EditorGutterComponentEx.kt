// Stand-in for the host platform's gutter component: the Swing component an editor's gutter paints in.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorGutter
import javax.swing.JComponent

abstract class EditorGutterComponentEx : JComponent(), EditorGutter {
  abstract val editor: Editor
}

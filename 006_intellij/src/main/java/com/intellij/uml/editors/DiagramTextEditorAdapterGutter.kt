package com.intellij.uml.editors

import com.intellij.openapi.editor.EditorGutter

/** The gutter of a diagram's editor façade: a diagram has no lines to mark. */
class DiagramTextEditorAdapterGutter(editor: DiagramTextEditorAdapter) : EditorGutter

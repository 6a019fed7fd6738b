// Stand-in for the host platform's document change: where in which document what text was put.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Document

class DocumentEvent(val document: Document, val offset: Int, val newFragment: CharSequence)

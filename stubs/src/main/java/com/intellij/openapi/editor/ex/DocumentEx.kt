// Stand-in for the host platform's extended document: a document an editor edits.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.Document

interface DocumentEx : Document

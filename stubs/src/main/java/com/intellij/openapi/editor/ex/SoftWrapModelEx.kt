// Stand-in for the host platform's extended soft-wrap model.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.SoftWrapModel

interface SoftWrapModelEx : SoftWrapModel

// Stand-in for the host platform's extended scrolling model.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.ScrollingModel

interface ScrollingModelEx : ScrollingModel

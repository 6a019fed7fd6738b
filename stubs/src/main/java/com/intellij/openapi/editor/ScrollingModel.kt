// Stand-in for the host platform's scrolling model: where an editor is scrolled to.
package com.intellij.openapi.editor

interface ScrollingModel

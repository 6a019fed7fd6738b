// Stand-in for the host platform's separator of a list popup, with an optional text.
package com.intellij.openapi.ui.popup

class ListSeparator @JvmOverloads constructor(val text: String? = null)

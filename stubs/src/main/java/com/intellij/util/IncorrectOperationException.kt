// Stand-in for the host platform's exception of an operation that can't be done on the PSI.
package com.intellij.util

class IncorrectOperationException @JvmOverloads constructor(message: String? = null) : RuntimeException(message)

// Stand-in for the host platform's action that may run while indexes are built.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction

abstract class DumbAwareAction @JvmOverloads constructor(text: String? = null) : AnAction(text), DumbAware

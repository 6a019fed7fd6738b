// Stand-in for the host platform's action that works while indexes are being built.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction

abstract class DumbAwareAction @JvmOverloads constructor(text: String? = null) : AnAction(text), DumbAware

// Stand-in for the host platform's choice of thread an action is updated on.
package com.intellij.openapi.actionSystem

enum class ActionUpdateThread { EDT, BGT }

// Stand-in for the host platform's choice of thread for an action's update: the event thread or a background one.
package com.intellij.openapi.actionSystem

enum class ActionUpdateThread { EDT, BGT }

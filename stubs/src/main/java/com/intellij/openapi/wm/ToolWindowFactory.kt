// Stand-in for the host platform's factory of a tool window's content, registered as `<toolWindow id=... factoryClass=...>`.
package com.intellij.openapi.wm

interface ToolWindowFactory

// Stand-in for the remote-development UI model's scroll bars of a panel.
package com.jetbrains.ide.model.uiautomation

enum class BeScrollbarPolicy { VERTICAL, HORIZONTAL, BOTH }

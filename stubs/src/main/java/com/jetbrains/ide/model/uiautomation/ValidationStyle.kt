// Stand-in for the remote-development UI model's ways a control shows the result of its check.
package com.jetbrains.ide.model.uiautomation

enum class ValidationStyle { Border, Tooltip }

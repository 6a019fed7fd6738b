// Stand-in for the remote-development UI model's how much room a control takes in its row.
package com.jetbrains.ide.model.uiautomation

enum class BeSizingType { Fit, Fill }

// Stand-in for the remote-development model of a test selected in a run's console: its execution and location.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.ide.model.ActionTimestampModel

data class TestSelectionModel(val executionId: Long, val url: String) : ActionTimestampModel()

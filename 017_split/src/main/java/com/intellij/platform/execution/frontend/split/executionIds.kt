package com.intellij.platform.execution.frontend.split

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys

/** The execution id of the run whose content the data context is in, or null outside one. */
fun DataContext.getExecutionId(): Long? = LangDataKeys.RUN_CONTENT_DESCRIPTOR.getData(this)?.executionId

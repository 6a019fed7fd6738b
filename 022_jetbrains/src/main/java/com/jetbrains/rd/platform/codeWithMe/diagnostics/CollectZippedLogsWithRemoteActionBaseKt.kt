/*
 * Declares a file-private logger that takes CollectZippedLogsWithRemoteActionBase as its category.
 */
@file:JvmName("CollectZippedLogsWithRemoteActionBaseKt")

package com.jetbrains.rd.platform.codeWithMe.diagnostics

import com.intellij.openapi.diagnostic.logger

private val logger = logger<CollectZippedLogsWithRemoteActionBase>()

/*
 * Declares an empty internal listener class with a file-level logger tied to it.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.openapi.diagnostic.Logger

private val logger = Logger.getInstance(GetLogsModelListener::class.java)

internal class GetLogsModelListener

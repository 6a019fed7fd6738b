/*
 * Declares an empty internal class whose class object names the file-private logger.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.openapi.diagnostic.Logger

private val LOG = Logger.getInstance(ThinClientLogProvider::class.java)

internal class ThinClientLogProvider

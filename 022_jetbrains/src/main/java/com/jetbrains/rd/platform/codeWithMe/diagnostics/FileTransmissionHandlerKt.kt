@file:JvmName("FileTransmissionHandlerKt")

package com.jetbrains.rd.platform.codeWithMe.diagnostics

import com.intellij.openapi.diagnostic.logger

private val LOG = logger<FileTransmissionHandler>()

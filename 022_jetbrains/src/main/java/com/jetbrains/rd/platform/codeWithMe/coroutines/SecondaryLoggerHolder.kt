package com.jetbrains.rd.platform.codeWithMe.coroutines

import com.intellij.openapi.diagnostic.Logger

/**
 * Logger for [SecondaryComponent].
 */
val slog: Logger = Logger.getInstance(SecondaryComponent::class.java)

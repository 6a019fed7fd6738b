package com.jetbrains.rd.platform.codeWithMe.coroutines

import com.intellij.openapi.diagnostic.Logger

/**
 * Logger for [PrimaryComponent].
 */
val log: Logger = Logger.getInstance(PrimaryComponent::class.java)

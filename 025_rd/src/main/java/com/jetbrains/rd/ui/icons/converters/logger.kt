/*
 * Module-wide logger for the icon converters, named after ImageIconConverter.
 */
package com.jetbrains.rd.ui.icons.converters

import com.intellij.openapi.diagnostic.Logger

internal val logger: Logger = Logger.getInstance(ImageIconConverter::class.java)

package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.string.IPrintable

/**
 * An icon as sent over the protocol.
 */
abstract class IconModel : IPrintable

package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.string.IPrintable

/**
 * A request sent to the other side, told apart by its type id.
 */
abstract class RdRequest : IPrintable

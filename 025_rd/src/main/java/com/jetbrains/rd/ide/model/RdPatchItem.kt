package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.string.IPrintable

/**
 * One step of a patch applied on the other side.
 */
abstract class RdPatchItem : IPrintable

package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.base.RdBindableBase

/**
 * The content of a popup; its subtypes say what kind of popup it is.
 */
abstract class BePopupContent : RdBindableBase()

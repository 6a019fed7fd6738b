// Stand-in for the protocol framework's wire entity that stands for another one.
package com.jetbrains.rd.protocol

import com.jetbrains.rd.framework.base.IRdWireable

abstract class DelegatedRdWireable(val delegate: IRdWireable) : IRdWireable by delegate

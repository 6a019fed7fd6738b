// Stand-in for the protocol framework's entity that lives in a protocol.
package com.jetbrains.rd.framework

interface IRdDynamic

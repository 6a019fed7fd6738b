// Stand-in for the host platform's byte-buffer helpers.
package com.intellij.util.io

import java.nio.ByteBuffer

/** The bytes left in this buffer, from its position to its limit. */
fun ByteBuffer.toByteArray(): ByteArray = ByteArray(remaining()).also { duplicate().get(it) }

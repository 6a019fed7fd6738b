package com.jetbrains.rd.platform.codeWithMe.connect.transport.errors

/** No transport could be made. */
class TransportCreationException(message: String) : Exception(message)

package com.intellij.cwm.plugin.common.connection

import java.io.IOException

/** The relay answered 404: it has no such endpoint or session. */
class EndpointNotFoundException(message: String, cause: Throwable?) : IOException(message, cause)

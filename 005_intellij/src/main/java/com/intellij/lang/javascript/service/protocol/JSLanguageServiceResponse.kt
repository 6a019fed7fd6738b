package com.intellij.lang.javascript.service.protocol

/** A processed answer of the service, as kept in the per-file command cache. */
interface JSLanguageServiceResponse

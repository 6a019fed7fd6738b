package com.intellij.lang.javascript.service.protocol

/** What a command hands to the service: serialized to JSON as the request's arguments. */
interface JSLanguageServiceObject

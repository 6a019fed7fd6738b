package com.intellij.lang.javascript.service.protocol

/** The state the IDE sends to the service script after it printed "<sid> ready": serialized to JSON as one line. */
open class JSLanguageServiceInitialState

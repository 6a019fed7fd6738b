package com.intellij.lang.javascript.service

/** What a service needs to highlight a file: the update context that first brings it up to date with the open documents. */
class JSFileHighlightingInfo(val updateContext: JSLanguageServiceUpdateContext)

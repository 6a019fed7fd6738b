package com.intellij.lang.javascript.service

import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope

/** The project's scope for its language services: cancelled when the project closes. */
@Service(Service.Level.PROJECT)
class JSLanguageServiceService(val cs: CoroutineScope)

package com.intellij.httpClient.js.http.request.language

import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.psi.tree.IFileElementType

/** The language of the HTTP client's response-handler scripts: JavaScript without JSX. */
class HttpClientHandlerJSLanguageDialect private constructor() : JSLanguageDialect("HTTPRequestHandlerJS") {
  companion object {
    @JvmField
    val INSTANCE = HttpClientHandlerJSLanguageDialect()
  }
}

/** The root node type of a handler script's tree. */
val FILE_TYPE = IFileElementType("HTTP_REQUEST_HANDLER_JS_FILE", HttpClientHandlerJSLanguageDialect.INSTANCE)

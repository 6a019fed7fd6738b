/*
 * Defines a disposable cache that receives each command, may update its own state, and returns the
 * matching service object or null.
 */
package com.intellij.lang.javascript.service

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.openapi.Disposable

interface JSLanguageServiceCacheData: Disposable{

  fun updateCacheAndGetServiceObject(input: JSLanguageServiceCommand): JSLanguageServiceObject?
}

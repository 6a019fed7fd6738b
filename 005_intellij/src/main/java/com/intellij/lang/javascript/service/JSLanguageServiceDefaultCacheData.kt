/*
 * Provides a default cache that stores nothing and only turns simple commands into serializable
 * objects.
 */
package com.intellij.lang.javascript.service

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand

open class JSLanguageServiceDefaultCacheData : JSLanguageServiceCacheData {
  override fun updateCacheAndGetServiceObject(input: JSLanguageServiceCommand): JSLanguageServiceObject? {
    // Other command types give null here rather than throwing, so the method returns null for
    // them.
    val simpleInput = input as? JSLanguageServiceSimpleCommand
    return simpleInput?.toSerializableObject()
  }

  override fun dispose() {}
}

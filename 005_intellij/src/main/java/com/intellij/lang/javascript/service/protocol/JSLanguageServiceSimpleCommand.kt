package com.intellij.lang.javascript.service.protocol

/** A command that turns itself into the object sent to the service. */
interface JSLanguageServiceSimpleCommand : JSLanguageServiceCommand {
  /**
   * May give null; callers must check before sending.
   */
  fun toSerializableObject(): JSLanguageServiceObject?
}

package com.intellij.lang.javascript.service.protocol;

import com.intellij.execution.process.ProcessHandler;
import org.jetbrains.annotations.Nullable;

/** Starts the service process and waits until it says it is ready. */
public interface JSLanguageServiceConnector {
  /**
   * Null when no process was started.
   */
  @Nullable ProcessHandler connect() throws Exception;

  boolean awaitReadyNotification(ProcessHandler processHandler) throws Exception;

  @Nullable String getInitializeError();
}

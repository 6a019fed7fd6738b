package com.intellij.lang.javascript.service.protocol;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Sends commands to a started service and hands each answer to its consumer. */
public interface JSLanguageServiceProtocol extends JSLanguageServiceConnector, Disposable {
  /**
   * A token comes back even with a null consumer, so any sent command can be cancelled.
   */
  @NotNull CancellationToken sendCommand(@NotNull JSLanguageServiceCommand command,
                                         @NotNull JSLanguageServiceObject data,
                                         @Nullable JSLanguageServiceAnswerConsumer resultConsumer);

  /**
   * Takes null, so a token that may be missing can be passed straight through.
   */
  void cancelCommand(@Nullable CancellationToken cancellationToken);

  /** Identifies a sent command, so that it can be cancelled. */
  interface CancellationToken {
  }
}

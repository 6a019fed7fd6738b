// Stand-in for the Node.js plugin's options of a Node run: how its output is read.
package com.intellij.javascript.nodejs.execution;

import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator;
import com.intellij.util.io.BaseOutputReader;
import org.jetbrains.annotations.Nullable;

import java.util.function.Consumer;

public final class NodeTargetRunOptions {
  private final boolean myDebug;
  private final @Nullable NodeCommandLineConfigurator.Options myConfiguratorOptions;
  private BaseOutputReader.Options myProcessReaderOptions = BaseOutputReader.Options.BLOCKING;

  private NodeTargetRunOptions(boolean debug, @Nullable NodeCommandLineConfigurator.Options configuratorOptions) {
    myDebug = debug;
    myConfiguratorOptions = configuratorOptions;
  }

  public static NodeTargetRunOptions of(boolean debug) {
    return new NodeTargetRunOptions(debug, null);
  }

  public static NodeTargetRunOptions of(boolean debug, @Nullable NodeCommandLineConfigurator.Options configuratorOptions,
                                        Consumer<NodeTargetRunOptions> configure) {
    NodeTargetRunOptions options = new NodeTargetRunOptions(debug, configuratorOptions);
    configure.accept(options);
    return options;
  }

  public @Nullable NodeCommandLineConfigurator.Options getConfiguratorOptions() {
    return myConfiguratorOptions;
  }

  public BaseOutputReader.Options getProcessReaderOptions() {
    return myProcessReaderOptions;
  }

  public void setProcessReaderOptions(BaseOutputReader.Options options) {
    myProcessReaderOptions = options;
  }
}

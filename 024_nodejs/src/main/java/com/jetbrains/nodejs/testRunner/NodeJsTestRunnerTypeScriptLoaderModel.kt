package com.jetbrains.nodejs.testRunner

import com.intellij.ui.CollectionComboBoxModel

/**
 * The default TS loader is `MANUAL_SETUP_IN_NODE_OPTION`.
 *
 * See [NodeJsTestRunnerTypeScriptLoader] for all supported values.
 */
internal class NodeJsTestRunnerTypeScriptLoaderModel : CollectionComboBoxModel<NodeJsTestRunnerTypeScriptLoader>(
  NodeJsTestRunnerTypeScriptLoader.entries.toMutableList(),
  NodeJsTestRunnerTypeScriptLoader.DEFAULT
)

/*
 * Combo box model listing every NodeJsRunTypeScriptLoader entry, with DEFAULT selected initially.
 */
package com.jetbrains.nodejs.run

import com.intellij.ui.CollectionComboBoxModel

class NodeJsRunTypeScriptLoaderModel : CollectionComboBoxModel<NodeJsRunTypeScriptLoader>(NodeJsRunTypeScriptLoader.entries.toMutableList(),
                                                                                          NodeJsRunTypeScriptLoader.DEFAULT)

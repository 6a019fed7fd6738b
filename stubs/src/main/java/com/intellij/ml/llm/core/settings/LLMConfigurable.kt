// Stand-in for the AI plugin's settings page.
package com.intellij.ml.llm.core.settings

class LLMConfigurable

// Stand-in for the AI plugin's privacy-checked string.
package com.intellij.ml.llm.privacy

class PSString

// Stand-in for the AI plugin's makers of privacy-checked strings from texts the code itself holds.
package com.intellij.ml.llm.privacy.trustedStringBuilders

import com.intellij.ml.llm.privacy.PSString

fun getPrivacyConst(text: String): PSString = PSString(text)

val String.privacyConst: PSString
  @JvmName("toPrivacyConst") get() = PSString(this)

val EMPTY: PSString = PSString("")

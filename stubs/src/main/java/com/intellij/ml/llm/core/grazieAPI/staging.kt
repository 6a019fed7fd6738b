// Stand-in for the AI plugin's switch to the gateway's staging servers: the system property grazie.staging.
package com.intellij.ml.llm.core.grazieAPI

val grazieIsStaging: Boolean get() = System.getProperty("grazie.staging").toBoolean()

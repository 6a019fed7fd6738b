// Stand-in for the host platform's user consent: one agreement (such as sending usage statistics), accepted or not.
package com.intellij.ide.gdpr

data class Consent(val id: String, val name: String, val text: String, val isAccepted: Boolean) {
  /** The same consent, given or withdrawn. */
  fun derive(accepted: Boolean): Consent = copy(isAccepted = accepted)
}

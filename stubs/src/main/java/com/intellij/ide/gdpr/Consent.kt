// Stand-in for the host platform's data-sharing consent: its id and text, and whether it is given.
package com.intellij.ide.gdpr

class Consent(val id: String, val text: String, val isAccepted: Boolean = false)

// Stand-in for the collaboration protocol's model of a port-forwarding suggestion.
package com.jetbrains.codeWithMe.model

class PortForwardingSuggestion(val hostPortNumber: Int)

// Stand-in for the remote-development protocol's fingerprints of the backend's environment.
package com.jetbrains.codeWithMe.model

data class FingerprintsData(val fingerprints: List<String>)

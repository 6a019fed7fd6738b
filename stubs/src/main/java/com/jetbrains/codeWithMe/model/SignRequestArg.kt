// Stand-in for the collaboration protocol's request that the remote ssh agent sign data with a key.
package com.jetbrains.codeWithMe.model

class SignRequestArg(val keyBlob: ByteArray, val dataBlob: ByteArray, val flags: UInt, val requesterProcess: String?, val destination: String?)

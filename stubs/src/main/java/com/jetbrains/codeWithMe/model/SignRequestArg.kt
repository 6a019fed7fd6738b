// Stand-in for the collaboration protocol's request that the remote ssh agent sign data with a key, with the process
// that asks.
package com.jetbrains.codeWithMe.model

class SignRequestArg(val keyBlob: ByteArray, val dataBlob: ByteArray, val flags: UInt, val requesterProcess: SshRequesterProcessInfo, val destination: String?) {
  constructor(keyBlob: ByteArray, dataBlob: ByteArray, flags: UInt, requesterProcess: String?, destination: String?) :
    this(keyBlob, dataBlob, flags, SshRequesterProcessInfo.described(requesterProcess), destination)
}

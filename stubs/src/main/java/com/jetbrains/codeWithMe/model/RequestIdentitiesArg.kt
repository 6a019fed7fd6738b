// Stand-in for the collaboration protocol's request for the remote ssh agent's identities, with the process that asks.
package com.jetbrains.codeWithMe.model

class RequestIdentitiesArg(val requesterProcess: SshRequesterProcessInfo) {
  constructor(requesterProcess: String?) : this(SshRequesterProcessInfo.described(requesterProcess))
}

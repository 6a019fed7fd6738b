// Stand-in for the collaboration protocol's request for the remote ssh agent's identities.
package com.jetbrains.codeWithMe.model

class RequestIdentitiesArg(val requesterProcess: String?)

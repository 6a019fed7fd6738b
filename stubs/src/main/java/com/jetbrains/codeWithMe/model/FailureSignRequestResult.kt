// Stand-in for the collaboration protocol's refusal of the remote ssh agent to sign.
package com.jetbrains.codeWithMe.model

class FailureSignRequestResult : SignRequestResult()

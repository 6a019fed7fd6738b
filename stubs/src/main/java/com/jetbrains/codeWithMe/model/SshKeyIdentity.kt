// Stand-in for the collaboration protocol's key that the remote ssh agent holds: its public blob and comment.
package com.jetbrains.codeWithMe.model

data class SshKeyIdentity(val key: ByteArray, val comment: ByteArray)

package com.jetbrains.thinclient.sshAgentProxy

/** Whether forwarding asks each time or was allowed for the session. */
enum class SshAgentForwardingMode { AskEachTime, AllowedForSession }

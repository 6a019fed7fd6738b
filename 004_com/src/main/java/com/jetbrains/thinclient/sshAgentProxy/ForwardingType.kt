package com.jetbrains.thinclient.sshAgentProxy

/** What answers the backend's ssh-agent requests: the user's agent, or a key file given. */
enum class ForwardingType { LocalAgent, SpecifiedKey }

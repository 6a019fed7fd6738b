package com.jetbrains.thinclient.sshAgentProxy

/** How long a consent to the backend's ssh-agent request holds. */
enum class ProvideAccessType { AllowForThisRequest, AllowForSession }

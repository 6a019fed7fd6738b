package com.intellij.docker.agent.devcontainers.buildStrategy

/** Whether the sources are cloned over HTTP(S) rather than SSH or a path. */
fun DevcontainerBuildStrategy.GitData.hasHttpGitUrl(): Boolean = gitUrl.startsWith("http://") || gitUrl.startsWith("https://")

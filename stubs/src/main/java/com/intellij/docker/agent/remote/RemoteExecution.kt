// Stand-in for the container plugin's command run in a container: the started process, awaited for its result.
package com.intellij.docker.agent.remote

class RemoteExecution(val process: Process)

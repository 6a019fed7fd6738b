// Stand-in for the container plugin's ask-pass service: git and ssh are given an ask-pass script that prints the
// answer the user gave (asked when the environment is made).
package com.intellij.docker.auth

import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermissions

class SshGuiAuthService(private val askUser: () -> String?) {
  fun getAskPassEnvs(): Map<String, String> {
    val script = Files.createTempFile("askpass", ".sh", PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------")))
    Files.writeString(script, "#!/bin/sh\nprintf '%s\\n' \"\$DOCKER_ASKPASS_ANSWER\"\n")
    return mapOf("GIT_ASKPASS" to script.toString(), "SSH_ASKPASS" to script.toString(), "SSH_ASKPASS_REQUIRE" to "force",
                 "GIT_TERMINAL_PROMPT" to "0", "DOCKER_ASKPASS_ANSWER" to (askUser() ?: ""))
  }
}

/*
 * Builds two SSH configurations from connection strings through the UI data class, stores
 * credentials on each and prints what is kept. It then shows how incoming auth data merges into a
 * copy, that a clone can be edited apart from its original, lookups by id and by name, and how
 * credentials are cleared. A message-bus listener is subscribed first, so every saved-auth event
 * raised by these steps is printed as it happens.
 */
package examples

import com.intellij.credentialStore.Credentials
import com.intellij.openapi.application.ApplicationManager
import com.intellij.remote.AuthType
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ssh.ui.unified.SshConfigVisibility
import com.intellij.ssh.ui.unified.SshUiData

/** 021_unified: the SSH-config UI makes configurations, sets and merges their secrets, copies and finds them. */
object Part021 {
  @JvmStatic
  fun main(args: Array<String>) {
    // Subscribed before any credentials are set so that no publication from the steps below is
    // missed; the connection is kept open for the rest of the run.
    ApplicationManager.getApplication().messageBus.connect().subscribe(SshConfigManager.SSH_CONFIG_AUTH,
      SshConfigManager.AuthListener { config: SshConfig -> println("  published: auth data of ${config.name} saved") })
    // The first string carries a user and a port, the second only a host, so the printed fields
    // show how each part is parsed or defaulted.
    val items = listOf(SshUiData.createData("alice@build.example:2222", "id-1", SshConfigVisibility.Project),
                       SshUiData.createData("deploy.example", "id-2", SshConfigVisibility.Application))
    items[1].authType = AuthType.KEY_PAIR
    items[1].privateKeyFile = "/home/bob/.ssh/id_ed25519"
    for ((i, data) in items.withIndex()) {
      println("${data.name}: host=${data.host} port=${data.port} user='${data.userName}' auth=${data.authType}")
      // The second flag is true only for the first item, while the third is always true; the
      // secrets become secret0 and secret1.
      data.setCredentials(Credentials("bob", "secret$i"), i == 0, true)
      val pair = data.credentialsAndMemoryOnly
      println("  credentials: user=${pair.first.userName} secret=${pair.first.passwordAsString} memoryOnly=${pair.second}; $data")
    }
    // The starting state before the merge is password "a" with storing turned off; the incoming
    // data carries "b" with saving turned on.
    val merged = items[0].copy().apply { password = "a"; isStorePassword = false }
    merged.mergeAndSaveAuthData(SshConfig.AuthData().apply { password = "b"; isSavePassword = true }, false, false)
    // Reading the password again through a fresh UI object over the same config shows what was
    // actually stored, not just the in-memory field.
    println("merge current 'a' unsaved + incoming 'b' saved -> '${merged.password}' save=${merged.isStorePassword}," +
            " password safe now holds '${SshUiData(merged.config).password}'")
    val clone = items[0].clone().apply { host = "changed.example" }
    println("clone edited to ${clone.host}; original still ${items[0].host}, equal=${clone == items[0]}")
    println("findById(id-2) -> ${SshUiData.findById(items, "id-2")?.name}")
    // The name searched for has no port, while the first item was created with a port and another
    // user, so the result shows whether findByName matches.
    println("findByName(bob@build.example) without port -> ${SshUiData.findByName(items, "bob@build.example")}")
    items[1].setCredentials(null, false, false)
    println("setCredentials(null): user='${items[1].userName}' passphrase=${items[1].passphrase}")
    items[1].enforceEmptyCredentials()
    println("enforceEmptyCredentials: passphrase='${items[1].passphrase}'")
  }
}

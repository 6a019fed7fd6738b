package com.intellij.docker.connection

import java.io.File

/** The executables looked up on the PATH when no path is set. */
const val DOCKER_DEFAULT_EXECUTABLE = "docker"
/**
 * Also the name prefix isDockerComposeV1 matches. " /usr/bin/docker-compose " is trimmed and
 * counts as V1, while "/usr/bin/docker" does not.
 */
const val DOCKER_COMPOSE_DEFAULT_EXECUTABLE = "docker-compose"
const val PODMAN_DEFAULT_EXECUTABLE = "podman"

/**
 * Compose V1 is the separate docker-compose program; V2 runs as the docker executable's compose command.
 */
fun isDockerComposeV1(path: String): Boolean = File(path.trim()).name.startsWith(DOCKER_COMPOSE_DEFAULT_EXECUTABLE)

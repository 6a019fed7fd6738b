// Stand-in for the remote-development launcher's connector view.
package com.jetbrains.gateway.api

interface GatewayConnectorView

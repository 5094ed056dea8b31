/*
 * IOException raised for a provider redirect that would leave HTTPS or switch protocols.
 */
package com.brivenix.app.domain

import java.io.IOException

internal class ProviderRedirectBlocked : IOException(
    "Provider redirect would downgrade HTTPS or use an unsupported protocol.",
)

package games.my.mrgs.internal.config

import org.json.JSONObject

/**
 * The SDK's remote config.
 */
class Config(val x3MAdsConfig: X3MAdsConfig?)

/**
 * The X3MAds part of the remote config: mediation names mapped to the names the SDK reports.
 */
class X3MAdsConfig(val mediationMapping: JSONObject?)

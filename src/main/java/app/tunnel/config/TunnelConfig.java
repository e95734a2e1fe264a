/*
 * Tunnel configuration type that adds no members to NetstackConfig.
 */
package app.tunnel.config;

import config.NetstackConfig;

public interface TunnelConfig extends NetstackConfig {
}

/*
 * Stand-in for the Jersey contribs non-blocking client's configuration (not on Maven Central).
 */
package com.sun.jersey.client.non.blocking.config;

import com.sun.jersey.api.client.config.DefaultClientConfig;

public class DefaultNonBlockingClientConfig extends DefaultClientConfig {
}

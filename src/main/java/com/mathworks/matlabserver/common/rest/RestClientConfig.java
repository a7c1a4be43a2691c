/*
 * Immutable set of REST client settings: timeouts, proxy host and port, concurrency level, thread
 * pool label and user agent prefix. The shorter constructors chain to the seven-argument one,
 * filling in concurrency 1, the label default-rest-client or the JVM-based user agent prefix where
 * the caller omits them. The fields are final and set once. equals, hashCode and toString all
 * cover the same seven fields, so two configs built with equal values compare and hash alike.
 */
package com.mathworks.matlabserver.common.rest;

/**
 * Configuration parameters for RestClient that can be set on construction.
 */
public class RestClientConfig
{
    public static final RestClientConfig DEFAULT_CONFIG;
    private static final String DEFAULT_UA_PREFIX;
    private static final String DEFAULT_LABEL = "default-rest-client";

    static {
        // Starts with a space, then "Java/" and the java.version system property of the running
        // JVM. It is set first, as the default config takes it.
        DEFAULT_UA_PREFIX = " Java/" + System.getProperty("java.version");
        // Built with the four-argument constructor: 50000 ms connect and read timeouts, a null
        // proxy host, proxy port 0, concurrency 1, the label default-rest-client and the JVM-based
        // prefix.
        DEFAULT_CONFIG = new RestClientConfig(50000, 50000, null, 0);
    }

    /**
     * Boxed Integer types let each numeric setting be null; the constructors store whatever they
     * are given without checks.
     */
    private final Integer connectTimeoutMillis;
    private final Integer readTimeoutMillis;

    private final String httpProxyHost;
    private final Integer httpProxyPort;


    /**
     * These are only stored here; the shorter constructors default concurrency to 1 and, where the
     * label is omitted, use default-rest-client.
     */
    private final Integer concurrencyLevel;
    private final String threadPoolLabel;

    private final String userAgentPrefix;


    /**
     * Keeps the caller's thread pool label but fixes concurrency at 1 and uses the default user
     * agent prefix.
     */
    public RestClientConfig(final Integer connectTimeoutMillis,
                            final Integer readTimeoutMillis,
                            final String httpProxyHost,
                            final Integer httpProxyPort,
                            final String threadPoolLabel)
    {
        this(connectTimeoutMillis,
                readTimeoutMillis,
                httpProxyHost,
                httpProxyPort,
                1,
                threadPoolLabel,
                DEFAULT_UA_PREFIX);
    }

    /**
     * Fills in concurrency 1, the default label and the default prefix; DEFAULT_CONFIG is created
     * through this constructor.
     */
    public RestClientConfig(final Integer connectTimeoutMillis,
                            final Integer readTimeoutMillis,
                            final String httpProxyHost,
                            final Integer httpProxyPort)
    {
        this(connectTimeoutMillis,
                readTimeoutMillis,
                httpProxyHost,
                httpProxyPort,
                1,
                DEFAULT_LABEL,
                DEFAULT_UA_PREFIX);
    }


    /**
     * Lets the caller set concurrency and label while still taking the JVM-based user agent
     * prefix.
     */
    public RestClientConfig(final Integer connectTimeoutMillis,
                            final Integer readTimeoutMillis,
                            final String httpProxyHost,
                            final Integer httpProxyPort,
                            final Integer concurrencyLevel,
                            final String threadPoolLabel)
    {
        this(connectTimeoutMillis,
                readTimeoutMillis,
                httpProxyHost,
                httpProxyPort,
                concurrencyLevel,
                threadPoolLabel,
                DEFAULT_UA_PREFIX);
    }

    /**
     * Every other constructor ends here; values, nulls included, are stored exactly as passed.
     */
    public RestClientConfig(final Integer connectTimeoutMillis,
                            final Integer readTimeoutMillis,
                            final String httpProxyHost,
                            final Integer httpProxyPort,
                            final Integer concurrencyLevel,
                            final String threadPoolLabel,
                            final String userAgentPrefix)
    {
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.httpProxyHost = httpProxyHost;
        this.httpProxyPort = httpProxyPort;
        this.concurrencyLevel = concurrencyLevel;
        this.threadPoolLabel = threadPoolLabel;
        this.userAgentPrefix = userAgentPrefix;
    }

    public Integer getConnectTimeoutMillis()
    {
        return connectTimeoutMillis;
    }

    public Integer getReadTimeoutMillis()
    {
        return readTimeoutMillis;
    }

    public String getHttpProxyHost()
    {
        return httpProxyHost;
    }

    public Integer getHttpProxyPort()
    {
        return httpProxyPort;
    }

    public Integer getConcurrencyLevel()
    {
        return concurrencyLevel;
    }

    public String getThreadPoolLabel()
    {
        return threadPoolLabel;
    }

    public String getUserAgentPrefix()
    {
        return userAgentPrefix;
    }

    @Override
    public boolean equals(Object o)
    {
        if ( this == o )
        {
            return true;
        }
        // Uses instanceof rather than a class check, so a subclass instance can compare equal to a
        // plain config; a null argument returns false here.
        if ( !(o instanceof RestClientConfig) )
        {
            return false;
        }

        final RestClientConfig that = (RestClientConfig) o;

        // A field pair counts as equal when both are null or when equals holds; the first mismatch
        // returns false at once.
        if ( concurrencyLevel != null ? !concurrencyLevel.equals(that.concurrencyLevel) : that.concurrencyLevel != null )
        {
            return false;
        }
        if ( connectTimeoutMillis != null ? !connectTimeoutMillis.equals(that.connectTimeoutMillis) : that.connectTimeoutMillis != null )
        {
            return false;
        }
        if ( httpProxyHost != null ? !httpProxyHost.equals(that.httpProxyHost) : that.httpProxyHost != null )
        {
            return false;
        }
        if ( httpProxyPort != null ? !httpProxyPort.equals(that.httpProxyPort) : that.httpProxyPort != null )
        {
            return false;
        }
        if ( readTimeoutMillis != null ? !readTimeoutMillis.equals(that.readTimeoutMillis) : that.readTimeoutMillis != null )
        {
            return false;
        }
        if ( threadPoolLabel != null ? !threadPoolLabel.equals(that.threadPoolLabel) : that.threadPoolLabel != null )
        {
            return false;
        }
        if ( userAgentPrefix != null ? !userAgentPrefix.equals(that.userAgentPrefix) : that.userAgentPrefix != null )
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // A 31-multiplier fold over the same seven fields that equals compares, with 0 for a null
        // field, so equal configs give equal hashes and can serve as map keys.
        int result = connectTimeoutMillis != null ? connectTimeoutMillis.hashCode() : 0;
        result = 31 * result + (readTimeoutMillis != null ? readTimeoutMillis.hashCode() : 0);
        result = 31 * result + (httpProxyHost != null ? httpProxyHost.hashCode() : 0);
        result = 31 * result + (httpProxyPort != null ? httpProxyPort.hashCode() : 0);
        result = 31 * result + (concurrencyLevel != null ? concurrencyLevel.hashCode() : 0);
        result = 31 * result + (threadPoolLabel != null ? threadPoolLabel.hashCode() : 0);
        result = 31 * result + (userAgentPrefix != null ? userAgentPrefix.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // String fields are wrapped in single quotes and a null value prints as null, for example
        // httpProxyHost='null' for DEFAULT_CONFIG.
        final StringBuilder sb = new StringBuilder();
        sb.append("RestClientConfig{");
        sb.append("connectTimeoutMillis=").append(connectTimeoutMillis);
        sb.append(", readTimeoutMillis=").append(readTimeoutMillis);
        sb.append(", httpProxyHost='").append(httpProxyHost).append('\'');
        sb.append(", httpProxyPort=").append(httpProxyPort);
        sb.append(", concurrencyLevel=").append(concurrencyLevel);
        sb.append(", threadPoolLabel='").append(threadPoolLabel).append('\'');
        sb.append(", userAgentPrefix='").append(userAgentPrefix).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

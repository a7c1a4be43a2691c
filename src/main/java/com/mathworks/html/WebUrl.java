/*
 * Keeps the base as a java.net.URL and leaves parameters and target to the Url superclass. The
 * public constructor parses the string with Url.parse, rejects any result that is not a WebUrl,
 * and copies that result's parts. create, called by UrlBuilder.toUrl, joins appended path parts to
 * the base and builds a new instance.
 */
package com.mathworks.html;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An http:, https: or ftp: URL.
 */
public class WebUrl extends Url {
    private final URL fUrl;

    public WebUrl(String url) throws MalformedURLException {
        this(checkWebUrl(Url.parse(url)));
    }

    private WebUrl(WebUrl url) {
        this(url.fUrl, url.getParameters(), url.getTarget());
    }

    WebUrl(URL base, List<Map.Entry<String, String>> parameters, String target) {
        super(parameters, target);
        fUrl = base;
    }

    private static WebUrl checkWebUrl(Url url) throws MalformedURLException {
        if (!(url instanceof WebUrl)) {
            throw new MalformedURLException("Not a web URL: " + url);
        }
        return (WebUrl) url;
    }

    /**
     * Lowercased with the English locale, so the result does not depend on the default locale;
     * "HTTP" and "Https" both match.
     */
    static boolean isWebProtocol(String protocol) {
        String lower = protocol.toLowerCase(Locale.ENGLISH);
        return lower.equals("http") || lower.equals("https") || lower.equals("ftp");
    }

    /** The whole URL, parameters and target included, as a java.net.URL. */
    public URL toURL() {
        try {
            return new URL(toString());
        } catch (MalformedURLException e) {
            // If the full string does not parse, only the base URL comes back, without its
            // parameters or target.
            return fUrl;
        }
    }

    @Override
    public UrlType getType() {
        return UrlType.WEB;
    }

    @Override
    public void accept(UrlVisitor visitor) {
        visitor.visitWebUrl(this);
    }

    @Override
    public UrlBuilder<WebUrl> toUrlBuilder() {
        return UrlBuilder.fromUrl(this);
    }

    @Override
    String getBase() {
        return fUrl.toExternalForm();
    }

    @Override
    Url create(List<String> appendedPath, List<Map.Entry<String, String>> parameters, String target) {
        StringBuilder base = new StringBuilder(getBase());
        for (String part : appendedPath) {
            if (base.charAt(base.length() - 1) != '/') {
                base.append('/');
            }
            base.append(part);
        }
        try {
            return new WebUrl(new URL(base.toString()), parameters, target);
        } catch (MalformedURLException e) {
            // Turns the checked exception into an unchecked one, so UrlBuilder.toUrl need not
            // declare it.
            throw new IllegalArgumentException(e);
        }
    }
}

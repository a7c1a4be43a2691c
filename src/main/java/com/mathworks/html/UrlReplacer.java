/*
 * Covariant return types on the three abstract methods let the compiler enforce the same-kind
 * rule, while transformUrl still returns a plain Url.
 */
package com.mathworks.html;

/**
 * A transformer that turns each kind of Url into a Url of the same kind.
 */
public abstract class UrlReplacer extends UrlTransformer<Url> {

    @Override
    protected abstract WebUrl transformWebUrl(WebUrl url);

    @Override
    protected abstract FileUrl transformFileUrl(FileUrl url);

    @Override
    protected abstract CustomProtocolUrl transformCustomProtocolUrl(CustomProtocolUrl url);
}

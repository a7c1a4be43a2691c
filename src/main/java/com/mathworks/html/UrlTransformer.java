/*
 * Works by double dispatch. transformUrl hands a private visitor to the Url's accept method, and
 * the Url calls back the visit method for its own kind. That visit method routes to the matching
 * abstract transform method and stores the result, which transformUrl then returns.
 */
package com.mathworks.html;

/**
 * Maps a Url to a value by its type. A null Url gives null.
 */
public abstract class UrlTransformer<T> {

    public T transformUrl(Url url) {
        if (url == null) {
            return null;
        }
        // A new visitor on each call keeps one call's result apart from another's, even across
        // threads.
        Visitor visitor = new Visitor();
        url.accept(visitor);
        return visitor.iResult;
    }

    protected abstract T transformWebUrl(WebUrl url);

    protected abstract T transformFileUrl(FileUrl url);

    protected abstract T transformCustomProtocolUrl(CustomProtocolUrl url);

    private class Visitor implements UrlVisitor {
        private T iResult;

        public void visitFileUrl(FileUrl url) {
            iResult = transformFileUrl(url);
        }

        public void visitWebUrl(WebUrl url) {
            iResult = transformWebUrl(url);
        }

        public void visitCustomProtocolUrl(CustomProtocolUrl url) {
            iResult = transformCustomProtocolUrl(url);
        }
    }
}

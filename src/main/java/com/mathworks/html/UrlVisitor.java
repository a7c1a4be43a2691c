/*
 * Callbacks that a Url's accept method makes, one for each kind of Url.
 */
package com.mathworks.html;

public interface UrlVisitor {
    void visitFileUrl(FileUrl url);

    void visitWebUrl(WebUrl url);

    void visitCustomProtocolUrl(CustomProtocolUrl url);
}

/*
 * A Url subtype that keeps the protocol and the command apart and rebuilds its base as
 * "protocol:command". Parameters and target are passed on to Url; the public constructor leaves
 * both null.
 */
package com.mathworks.html;

import java.util.List;
import java.util.Map;

/**
 * A URL of any protocol other than file and web ones, such as "about:blank" or
 * "docsuggestion:word|plot": the protocol and the command after the colon.
 */
public class CustomProtocolUrl extends Url {
    private final String fProtocol;
    private final String fCommand;

    public CustomProtocolUrl(String protocol, String command) {
        this(protocol, command, null, null);
    }

    private CustomProtocolUrl(String protocol, String command,
                              List<Map.Entry<String, String>> parameters, String target) {
        super(parameters, target);
        fProtocol = protocol;
        fCommand = command;
    }

    public String getProtocol() {
        return fProtocol;
    }

    public String getCommand() {
        return fCommand;
    }

    @Override
    public UrlType getType() {
        return UrlType.CUSTOM_PROTOCOL;
    }

    @Override
    public void accept(UrlVisitor visitor) {
        visitor.visitCustomProtocolUrl(this);
    }

    @Override
    public UrlBuilder<CustomProtocolUrl> toUrlBuilder() {
        return UrlBuilder.fromUrl(this);
    }

    @Override
    String getBase() {
        // No separator is added for an empty command, so protocol "about" with command "" gives
        // "about:".
        return fProtocol + ":" + fCommand;
    }

    @Override
    Url create(List<String> appendedPath, List<Map.Entry<String, String>> parameters, String target) {
        // Appended path parts are joined onto the command with slashes, so command "word" with
        // parts "a" and "b" gives "word/a/b"; the parameters and target passed in are the ones the
        // new Url gets.
        StringBuilder command = new StringBuilder(fCommand);
        for (String part : appendedPath) {
            command.append('/').append(part);
        }
        return new CustomProtocolUrl(fProtocol, command.toString(), parameters, target);
    }
}

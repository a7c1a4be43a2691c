/*
 * Holds a local file location and turns it back into URL text. The constructor makes the file
 * absolute and removes "." and ".." parts. getBase and getEncodedBase write that path with forward
 * slashes and a leading slash, and create appends child parts to it.
 */
package com.mathworks.html;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/**
 * A file: URL. The file is kept absolute and without "." or ".." parts, so that every form of one
 * path gives the same URL.
 */
public class FileUrl extends Url {
    private final File fFile;

    public FileUrl(File file) {
        this(file, null, null);
    }

    public FileUrl(File file, List<Map.Entry<String, String>> parameters, String target) {
        super(parameters, target);
        // A relative file is resolved against the working directory at the moment of construction.
        fFile = file.toPath().toAbsolutePath().normalize().toFile();
    }

    public File getFile() {
        return fFile;
    }

    @Override
    public UrlType getType() {
        return UrlType.FILE;
    }

    @Override
    public void accept(UrlVisitor visitor) {
        visitor.visitFileUrl(this);
    }

    @Override
    public UrlBuilder<FileUrl> toUrlBuilder() {
        return UrlBuilder.fromUrl(this);
    }

    @Override
    String getBase() {
        return "file://" + getPath();
    }

    @Override
    String getEncodedBase() {
        try {
            return new URI("file", "", getPath(), null).toASCIIString();
        } catch (URISyntaxException e) {
            return getBase();
        }
    }

    private String getPath() {
        String path = fFile.getPath().replace(File.separatorChar, '/');
        return path.startsWith("/") ? path : "/" + path;
    }

    @Override
    Url create(List<String> appendedPath, List<Map.Entry<String, String>> parameters, String target) {
        File file = fFile;
        // Each part becomes a child of the file before it, and the new FileUrl normalizes the
        // result, so ".." parts collapse.
        for (String part : appendedPath) {
            file = new File(file, part);
        }
        return new FileUrl(file, parameters, target);
    }
}

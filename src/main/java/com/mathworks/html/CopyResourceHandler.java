/*
 * Rewrites references in saved HTML in three passes: href values inside link tags are copied into
 * the folder, href values inside anchor tags are only made absolute, and all src values are
 * copied. Each resolved address is fetched at most once per handler instance, and copies are
 * numbered in the order they are first recorded. A page URL that does not parse or convert to a
 * URI, or that uses a custom protocol, leaves the text unchanged.
 */
package com.mathworks.html;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Copies the images, scripts and style sheets a page refers to into a folder beside the saved file
 * ("page_files" for "page.html") and points the references there. A resource that cannot be
 * copied, and a link to another page, is referred to by its full address instead.
 */
class CopyResourceHandler implements ResourceReferenceHandler {
    /**
     * Group 1 is the attribute name and equals sign, group 2 the quote, and group 3 the value up
     * to the matching quote; unquoted values do not match.
     */
    private static final Pattern SRC = Pattern.compile("(\\ssrc\\s*=\\s*)([\"'])([^\"']*)\\2", Pattern.CASE_INSENSITIVE);
    private static final Pattern LINK = Pattern.compile("<link\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ANCHOR = Pattern.compile("<a\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern HREF = Pattern.compile("(\\shref\\s*=\\s*)([\"'])([^\"']*)\\2", Pattern.CASE_INSENSITIVE);

    private final File fFileToSave;
    /**
     * Maps each resolved address to the reference that replaced it, either the local path or the
     * address itself, so a failed copy is never tried again.
     */
    private final Map<String, String> fCopied = new HashMap<String, String>();

    CopyResourceHandler(File fileToSave) {
        fFileToSave = fileToSave;
    }

    @Override
    public String handleReferences(String htmlText, String pageUrl) {
        final URI page = toUri(pageUrl);
        if (page == null) {
            return htmlText;
        }
        final String links = replaceInTags(LINK, htmlText, page, true);
        return replaceReferences(SRC, replaceInTags(ANCHOR, links, page, false), page, true);
    }

    private String replaceInTags(Pattern tagPattern, String text, URI page, boolean copy) {
        final StringBuffer result = new StringBuffer();
        final Matcher tag = tagPattern.matcher(text);
        while (tag.find()) {
            // quoteReplacement is needed because the rewritten tag may hold $ or a backslash,
            // which appendReplacement would otherwise treat as special.
            tag.appendReplacement(result, Matcher.quoteReplacement(replaceReferences(HREF, tag.group(), page, copy)));
        }
        tag.appendTail(result);
        return result.toString();
    }

    private String replaceReferences(Pattern pattern, String text, URI page, boolean copy) {
        final StringBuffer result = new StringBuffer();
        final Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            final String reference = localReference(matcher.group(3), page, copy);
            matcher.appendReplacement(result, Matcher.quoteReplacement(
                matcher.group(1) + matcher.group(2) + reference + matcher.group(2)));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private String localReference(String reference, URI page, boolean copy) {
        // Left untouched: empty values, fragment links, and any scheme other than file, http,
        // https or ftp, such as mailto: or javascript:.
        if (reference.isEmpty() || reference.startsWith("#") || reference.matches("(?i)[a-z][a-z0-9+.\\-]*:.*")
                && !reference.matches("(?i)(file|https?|ftp):.*")) {
            return reference;
        }
        final URI resource;
        try {
            resource = page.resolve(new URI(reference.trim().replace(" ", "%20")));
        } catch (URISyntaxException | IllegalArgumentException e) {
            return reference;
        }
        if (!copy) {
            return resource.toString();
        }
        final String key = resource.toString();
        if (!fCopied.containsKey(key)) {
            fCopied.put(key, copy(resource));
        }
        return fCopied.get(key);
    }

    /** The reference to the copy, or the full address when copying failed. */
    private String copy(URI resource) {
        // The last path segment names the copy; a URL with no file part, such as a bare host,
        // keeps its full address.
        final String name = new File(resource.getPath() == null ? "" : resource.getPath()).getName();
        if (name.isEmpty()) {
            return resource.toString();
        }
        final File folder = new File(fFileToSave.getAbsoluteFile().getParentFile(), getFolderName());
        // The prefix counts the entries recorded so far, failed ones included, so the third
        // distinct resource "logo.png" becomes "3_logo.png" and two resources with the same name
        // do not clash.
        final String copyName = (fCopied.size() + 1) + "_" + name;
        try (InputStream in = resource.toURL().openStream()) {
            // The folder is made only after a stream has opened, so a page whose resources all
            // fail to open leaves no empty folder.
            if (!folder.isDirectory() && !folder.mkdir()) {
                throw new IOException("Cannot make " + folder);
            }
            Files.copy(in, new File(folder, copyName).toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The path is relative to the saved file, so the page still works if the file and its
            // folder are moved together.
            return getFolderName() + "/" + copyName;
        } catch (IOException | IllegalArgumentException e) {
            return resource.toString();
        }
    }

    private String getFolderName() {
        // Only the last extension is removed: "report.v2.html" gives "report.v2_files".
        return fFileToSave.getName().replaceFirst("\\.[^.]*$", "") + "_files";
    }

    private static URI toUri(String pageUrl) {
        final Url url = Url.parseSilently(pageUrl);
        if (url == null || url.getType() == Url.UrlType.CUSTOM_PROTOCOL) {
            return null;
        }
        try {
            return new URI(url.getEncodedBase());
        } catch (URISyntaxException e) {
            return null;
        }
    }
}

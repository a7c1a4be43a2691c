/*
 * Fills a DocumentationDocument from one parsed MicrodataItem. populateDocument reads the item's
 * string properties (title, purpose, description, syntax, content, thumbnailUrl) and its nested
 * item properties (breadcrumb, seealso, example). Each is copied onto the document only when
 * present and, for text, not blank. The information type is chosen by the content format given at
 * construction. Links, breadcrumbs and thumbnails are resolved against the document's own relative
 * path and doc set item, so the document must already carry those before this is called. Reference
 * entities are handled by a ReferenceDataParser built around the same document.
 */
package com.mathworks.helpsearch.index.microdata;

import com.mathworks.helpsearch.CategoryUtils;
import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.HelpPathBuilder;
import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.ResultCategory;
import com.mathworks.helpsearch.UrlStringHelpPathBuilder;
import com.mathworks.helpsearch.index.DocLink;
import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.IndexUtils;
import com.mathworks.helpsearch.index.classic.TocTypeMap;
import com.mathworks.helpsearch.index.doccenter.InfoTypeMap;
import com.mathworks.helpsearch.index.example.Example;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceEntity;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Populates a DocumentationDocument from a MicrodataItem.
 */
public class MicrodataDocumentBuilder {
    public MicrodataDocumentBuilder(ContentFormat format) {
        fFormat = format;
    }

    /**
     * Chooses which info-type rules determineInfoType applies; it is fixed for the life of the
     * builder.
     */
    private final ContentFormat fFormat;

    /**
     * Each text field is written only when its property yields a non-blank value, so an absent or
     * whitespace-only property leaves whatever the document already holds.
     */
    public void populateDocument(DocumentationDocument doc,
                                 MicrodataItem item) {
        String title = getStringProperty(item, "title");
        if (title != null && title.trim().length() > 0) {
            doc.setTitle(title);
        }
        String purpose = getStringProperty(item, "purpose");
        if (purpose != null && purpose.trim().length() > 0) {
            // Purpose and description have every whitespace run collapsed to one space, while
            // title and content are stored exactly as joined.
            doc.setPageSummary(fixWhitespace(purpose));
        }
        String description = getStringProperty(item, "description");
        if (description != null && description.trim().length() > 0) {
            doc.setDescription(fixWhitespace(description));
        }
        // Syntax is read as the raw list rather than joined, so each value stays a separate line;
        // each is collapsed, and null entries stay null.
        List<String> syntaxLines = item.getStringProperties().get("syntax");
        if (syntaxLines != null && !syntaxLines.isEmpty()) {
            doc.addSyntaxLines(fixWhitespace(syntaxLines));
        }
        String content = getStringProperty(item, "content");
        if (content != null && content.trim().length() > 0) {
            doc.setBody(content);
        }

        determineInfoType(item, doc);

        // Breadcrumb urls are resolved relative to this document's directories; getBreadCrumbs
        // returns null when no breadcrumb qualifies.
        List<ResultCategory> breadCrumbs = getBreadCrumbs(doc.getDocSetItem(), doc.getRelativePath(), item);
        if (breadCrumbs !=null && !breadCrumbs.isEmpty()) {
            doc.setBreadCrumbs(breadCrumbs);
        }

        // getExamples always returns a list, which is empty when the item has no usable example
        // entries.
        List<Example> examples = getExamples(item, doc);
        if (examples != null & !examples.isEmpty()) {
            doc.addExamples(examples);
        }

        // The same item is read twice, once for top-level entities and once for all nested
        // reference items, and both results are added without a check.
        ReferenceDataParser refParser = new ReferenceDataParser(doc);
        List<ReferenceEntity> refEntities = refParser.getTopLevelReferenceEntities(item);
        doc.addReferenceEntities(refEntities);
        List<ReferenceData> nestedReferenceItems = refParser.getAllNestedReferenceItems(item);
        doc.addNestedReferenceData(nestedReferenceItems);

        List<DocLink> seeAlsoLinks = getSeeAlsoLinks(item, doc);
        if (seeAlsoLinks != null) {
            doc.addSeeAlsoLinks(seeAlsoLinks);
        }

        // Thumbnails are taken only for English doc sets; if the path cannot be resolved,
        // setThumbnail receives null.
        if (isEnglishDoc(doc)) {
            String thumbnail = getStringProperty(item, "thumbnailUrl");
            if (thumbnail != null) {
                String thumbnailPath = getThumbnailPath(doc, thumbnail);
                doc.setThumbnail(thumbnailPath);
            }
        }
    }

    /**
     * Any exception along the call chain, such as a null doc set item or doc set, counts as not
     * English.
     */
    private static boolean isEnglishDoc(DocumentationDocument doc) {
        try {
            return (doc.getDocSetItem().getDocSet().getLanguage() == DocLanguage.ENGLISH);
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Resolves the raw thumbnail reference through the document. A cross-product link is returned
     * as its path, and an in-product link is rebuilt as a URL string from the doc set item's help
     * location. Any other location, or a link that cannot be resolved, gives null.
     */
    private String getThumbnailPath(DocumentationDocument doc, String rawThumbnail) {
        DocLink link = doc.resolveRelativeLink(rawThumbnail, "");
        if (link != null) {
            switch (link.getLocation()) {
                case CROSS_PRODUCT:
                    return link.getPath();

                case IN_PRODUCT:
                    HelpLocation helpLocation = doc.getDocSetItem().getHelpLocation();
                    HelpPathBuilder<String> builder = new UrlStringHelpPathBuilder();
                    return helpLocation.buildHelpPath("", builder, link.getPath());
            }
        }
        return null;
    }

    /**
     * CLASSIC_DOC maps the single "pagetype" value, DOC_CENTER_DOC uses the "infotype" values, and
     * any other format leaves the type unset.
     */
    private void determineInfoType(MicrodataItem item,
                                   DocumentationDocument doc) {
        switch (fFormat) {
            case DOC_CENTER_DOC:
                determineDocCenterInfoType(item, doc);
                break;
            case CLASSIC_DOC:
                doc.setType(determineClassicDocInfoType(item));
                break;
        }
    }

    /**
     * The featured-example test runs on the raw infotype values before they are split, so only an
     * entry that is exactly "ug" counts there. When infotype is absent and the page is not
     * featured, both the type and the infotype strings stay unset.
     */
    private static void determineDocCenterInfoType(MicrodataItem item,
                                   DocumentationDocument doc) {
        List<String> typeStrings = item.getStringProperties().get("infotype");
        String pageType = getStringProperty(item, "pagetype");

        if (isFeaturedExample(doc.getRelativePath(), typeStrings, pageType)) {
            // Featured examples are typed as EXAMPLES_HOWTO but are left out of the category facet.
            doc.setIgnoreForCategoryFacet(true);
            doc.setType(InformationType.EXAMPLES_HOWTO);
            return;
        }

        if (typeStrings == null) {
            return;
        }

        // A string might contain more than one space-delimited type, so expand the strings
        // into a list of strings with one info type each.
        typeStrings = expandSpaceDelimitedTypes(typeStrings);

        doc.setInfoTypeStrings(typeStrings);
        InformationType infoType = InfoTypeMap.mapInfoType(typeStrings);
        doc.setType(infoType);
    }

    /**
     * True only when the page type is "fe" and either the path is under examples, with or without
     * a leading slash, or an infotype value is "ug". For example, pagetype "fe" with path
     * "examples/demo.html" is featured, while the same path with pagetype "ref" is not.
     */
    private static boolean isFeaturedExample(String relPath, List<String> infoTypeStrings, String pageType) {
        return isFeaturedExamplePageType(pageType) &&
                (relPath.matches("^/?examples/.*") || isFeaturedExampleInfoType(infoTypeStrings));
    }

    private static boolean isFeaturedExamplePageType(String pageType) {
        return pageType != null && pageType.equals("fe");
    }

    private static boolean isFeaturedExampleInfoType(List<String> infoTypeStrings) {
        return infoTypeStrings != null && infoTypeStrings.contains("ug");
    }

    /**
     * Splits each value on whitespace runs and flattens the results in order, so ["ref fn", "ug"]
     * becomes ["ref", "fn", "ug"]. A value with leading whitespace yields an empty first entry,
     * because String.split keeps leading empties.
     */
    private static List<String> expandSpaceDelimitedTypes(List<String> typeStrings) {
        List<String> allInfoTypes = new LinkedList<String>();
        for (String typeString : typeStrings) {
            allInfoTypes.addAll(Arrays.asList(typeString.split("\\s+")));
        }
        return allInfoTypes;
    }

    private static InformationType determineClassicDocInfoType(MicrodataItem item) {
        String pageType = getStringProperty(item, "pagetype");
        return TocTypeMap.mapTocType(pageType);
    }

    /**
     * Each breadcrumb with a non-blank title and a url that IndexUtils accepts becomes a
     * ResultCategory built with the previous one as its first argument. The chain is therefore
     * carried by the last one created, which is the only element of the returned list. Breadcrumbs
     * that fail the test are skipped without breaking the chain. Returns null when there are no
     * breadcrumbs or none qualify, and a null docPath resolves urls against no directories.
     */
    private List<ResultCategory> getBreadCrumbs(DocSetItem docSetItem, String docPath, MicrodataItem item) {
        String[] docDirs = docPath == null ? new String[0] : IndexUtils.getDirectoriesForFilePath(docPath);

        List<MicrodataItem> breadcrumbItems = item.getItemProperties().get("breadcrumb");
        if (breadcrumbItems != null) {
            ResultCategory current = null;
            for (MicrodataItem breadcrumb : breadcrumbItems) {
                String title = getStringProperty(breadcrumb, "title");
                String url = getStringProperty(breadcrumb, "url");
                url = IndexUtils.resolveRelativePath(url, docDirs);
                if (title != null && title.trim().length() > 0 &&
                        IndexUtils.includeLinkInBreadCrumb(url)) {
                    String id = CategoryUtils.createIdFromFilePath(docSetItem, url);
                    current = new ResultCategory(current, title, url, id);
                }
            }
            if (current != null) {
                LinkedList<ResultCategory> breadCrumbs = new LinkedList();
                breadCrumbs.add(current);
                return breadCrumbs;
            }
        }
        return null;
    }

    /**
     * Joins every value of the property with newlines, in order: ["a", "b"] builds "\na\nb", and
     * dropping the first character gives "a\nb". Returns null when the property is absent; a
     * present but empty list gives "".
     */
    static String getStringProperty(MicrodataItem item, String property) {
        List<String> values = item.getStringProperties().get(property);
        if (values != null) {
            StringBuilder stringValue = new StringBuilder();
            for (String value : values) {
                stringValue.append('\n').append(value);
            }
            if (stringValue.length() > 0) {
                stringValue.deleteCharAt(0);
            }
            return stringValue.toString();
        } else {
            return null;
        }
    }

    /**
     * Always returns a list. Entries missing a url or a name, or that the document cannot resolve,
     * are dropped; the name is passed along with the url when resolving.
     */
    private List<DocLink> getSeeAlsoLinks(MicrodataItem item, DocumentationDocument doc) {
        List<DocLink> links = new LinkedList<DocLink>();

        List<MicrodataItem> seeAlsoItems = item.getItemProperties().get("seealso");
        if (seeAlsoItems != null) {
            for (MicrodataItem seeAlsoItem : seeAlsoItems) {
                String url = getStringProperty(seeAlsoItem, "url");
                String name = getStringProperty(seeAlsoItem, "name");
                if (url != null && name != null) {
                    DocLink resolvedUrl = doc.resolveRelativeLink(url, name);
                    if (resolvedUrl != null) {
                        links.add(resolvedUrl);
                    }
                }
            }
        }
        return links;
    }

    /**
     * Example items without an exampleid are skipped. The type is decided by the page, not by the
     * example: FEATURED when the page passes the featured-example test, else REF when the page has
     * a refentity property, else EM. Every example records the document's relative path, so a page
     * with pagetype "ref" and a refentity value gives REF for each of its examples.
     */
    private List<Example>  getExamples(MicrodataItem item, DocumentationDocument doc) {
        List<Example> examples = new LinkedList<Example>();

        List<MicrodataItem> exampleItems = item.getItemProperties().get("example");
        String pageType = getStringProperty(item, "pagetype");
        String refEntity = getStringProperty(item, "refentity");
        List<String> typeStrings = item.getStringProperties().get("infotype");
        if (exampleItems != null) {
            for (MicrodataItem exampleItem : exampleItems) {
                String exampleId = getStringProperty(exampleItem, "exampleid");
                String exampleTitle = getStringProperty(exampleItem, "exampletitle");
                if (exampleId != null) {
                    if (isFeaturedExample(doc.getRelativePath(), typeStrings, pageType)) {
                        examples.add(new Example(Example.ExampleType.FEATURED, exampleId, exampleTitle, doc.getRelativePath()));
                    } else if (refEntity != null) {
                        examples.add(new Example(Example.ExampleType.REF, exampleId, exampleTitle, doc.getRelativePath()));
                    } else {
                        examples.add(new Example(Example.ExampleType.EM, exampleId, exampleTitle, doc.getRelativePath()));
                    }
                }
            }
        }
        return examples;
    }

    /**
     * Returns a new list with the same length and order as the input.
     */
    private static List<String> fixWhitespace(final List<String> values) {
        final List<String> fixed = new LinkedList<String>();
        for (String value : values) {
            final String fixedValue = (value == null ? null : fixWhitespace(value));
            fixed.add(fixedValue);
        }
        return fixed;
    }

    /**
     * Replaces every whitespace run, including newlines and tabs, with one space and does not
     * trim: "a\n\t b" becomes "a b", and " x " stays " x ".
     */
    private static String fixWhitespace(final String value) {
        return value.replaceAll("\\s+", " ");
    }
}

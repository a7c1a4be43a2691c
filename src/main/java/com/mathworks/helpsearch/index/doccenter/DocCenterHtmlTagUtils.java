package com.mathworks.helpsearch.index.doccenter;

import com.mathworks.helpsearch.index.XmlTagInfo;

import java.util.HashSet;
import java.util.Set;

// Utilities for interpreting HTML tags relevant to the DocCenter format
public class DocCenterHtmlTagUtils
{
    /**
     * Markers that identify the main content container by either id or class token.
     */
    private static final Set<String> CONTENT_CONTAINTER_MARKERS = new HashSet<String>();
    /**
     * These markers match only class tokens, never an id.
     */
    private static final Set<String> WEB_DOC_CONTAINER_MARKERS;

    static {
        CONTENT_CONTAINTER_MARKERS.add("content_container2");
        CONTENT_CONTAINTER_MARKERS.add("content_container");
        CONTENT_CONTAINTER_MARKERS.add("expand_container");

        WEB_DOC_CONTAINER_MARKERS = new HashSet<String>();
        WEB_DOC_CONTAINER_MARKERS.add("doc_category_nav_foot");
        WEB_DOC_CONTAINER_MARKERS.add("doc_functionsgroup_container");
    }

    // Return true if xmlItem is an HTML section/div element that is supposed to
    // contain the whole content portion of the page that is interesting
    static boolean isContentContainerTag(final XmlTagInfo xmlItem)
    {
        // Tag names are compared ignoring case, but attribute values must match exactly.
        if (xmlItem.getTagName().equalsIgnoreCase("section")) {
            String id = xmlItem.getAttribute("id");
            return id != null && id.equals("doc_center_content");

        } else if (xmlItem.getTagName().equalsIgnoreCase("div")) {
            String id = xmlItem.getAttribute("id");
            if (id != null && CONTENT_CONTAINTER_MARKERS.contains(id)) {
                return true;
            }

            String classes = xmlItem.getAttribute("class");
            if (classes != null) {
                // The class attribute is split on whitespace, so "x content_container" matches. A
                // leading space produces an empty first token, which matches no marker.
                String[] splitClasses = classes.split("\\s+");
                for (String splitClass : splitClasses) {
                    if (CONTENT_CONTAINTER_MARKERS.contains(splitClass) ||
                            WEB_DOC_CONTAINER_MARKERS.contains(splitClass)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    // Return true if the provided tag xmlItem is contained within a HTML section/div
    // element that is supposed to contain the whole content portion of the page
    static boolean isInContentContainer(final XmlTagInfo xmlItem)
    {
        // The walk starts at the tag itself, so the container tag counts as being inside the
        // container.
        XmlTagInfo current = xmlItem;
        while (current != null) {
            if (isContentContainerTag(current))
                return true;

            current = current.getParent();
        }

        return false;
    }

    static boolean isBreadCrumbContainerTag(final XmlTagInfo xmlItem)
    {
        if (xmlItem.getTagName().equalsIgnoreCase("div")) {
            String htmlClass = xmlItem.getAttribute("class");

            // The id is used only when class is missing or blank. A div with class "nav" and id
            // "breadcrumbs" does not match, and neither does class "breadcrumbs x".
            if (htmlClass == null || htmlClass.trim().length() == 0)
                htmlClass = xmlItem.getAttribute("id");

            return htmlClass != null && htmlClass.equals("breadcrumbs");
        }

        return false;
    }

    static boolean isInBreadCrumb(final XmlTagInfo xmlItem)
    {
        // The walk starts at the tag itself, so the container tag counts as being inside the
        // breadcrumb.
        XmlTagInfo current = xmlItem;
        while (current != null) {
            if (isBreadCrumbContainerTag(current))
                return true;

            current = current.getParent();
        }

        return false;
    }
}

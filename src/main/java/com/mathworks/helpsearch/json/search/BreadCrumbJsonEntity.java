/*
 * Builds a JSON array of breadcrumb trails for a search result, with one inner array per category.
 * Each trail starts with the product landing page entry and is followed by that category's nodes
 * from the root down. With no categories it emits a single trail holding only the landing page
 * entry. Every entry is an object carrying a label, a relative path and the help location string.
 */
package com.mathworks.helpsearch.json.search;

import com.mathworks.helpsearch.ResultCategory;
import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonEntityBuilder;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.product.DocSetItem;

import java.util.Collections;
import java.util.List;

public class BreadCrumbJsonEntity extends JsonEntityBuilder {
    private final List<ResultCategory> fBreadCrumbs;
    private final DocSetItem fDocSetItem;
    private final String fHelpLocation;

    BreadCrumbJsonEntity(List<ResultCategory> breadCrumbs, DocSetItem docSetItem, String helpLocation) {
        // A null list is treated as empty, so buildJsonEntity takes the landing-page-only branch
        // instead of failing on iteration.
        fBreadCrumbs = breadCrumbs == null ? Collections.<ResultCategory>emptyList() : breadCrumbs;
        fDocSetItem = docSetItem;
        fHelpLocation = helpLocation;
    }

    @Override
    protected JsonArray buildJsonEntity() {
        JsonArray jsonArray = new JsonArray();
        // For example, two categories of two nodes each give two inner arrays of three entries
        // each, while no categories give one array of one entry.
        if (fBreadCrumbs.isEmpty()) {
            JsonArray prodOnlyBreadCrumb = new JsonArray();
            prodOnlyBreadCrumb.addEntity(buildProductLandingPageBreadcrumb());
            jsonArray.addEntity(prodOnlyBreadCrumb);
        } else {
            for (ResultCategory breadcrumb : fBreadCrumbs) {
                JsonEntity jsonBreadcrumb = getBreadCrumbJson(breadcrumb);
                jsonArray.addEntity(jsonBreadcrumb);
            }
        }
        return jsonArray;
    }

    private JsonEntity getBreadCrumbJson(ResultCategory breadcrumb) {
        JsonArray jsonArray = new JsonArray();

        JsonEntity jsonCrumb = buildProductLandingPageBreadcrumb();
        jsonArray.addEntity(jsonCrumb);

        for (ResultCategory category : breadcrumb.getNodesRootFirst()) {
            jsonArray.addEntity(buildSingleBreadcrumbEntryJson(category.getLabel(), category.getRelativePath()));
        }

        return jsonArray;
    }

    private JsonEntity buildProductLandingPageBreadcrumb() {
        // Without a doc set item, the landing crumb falls back to an empty label and index.html.
        final String displayName = fDocSetItem == null ? "" : fDocSetItem.getDisplayName();
        final String landingPage = fDocSetItem == null ? "index.html" : fDocSetItem.getLandingPage();

        return buildSingleBreadcrumbEntryJson(displayName, landingPage);
    }

    private JsonEntity buildSingleBreadcrumbEntryJson(String label, String relativePath) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addStringProperty("label", label);
        jsonObject.addStringProperty("relativepath", relativePath);
        jsonObject.addStringProperty("product", fHelpLocation);
        return jsonObject;
    }
}

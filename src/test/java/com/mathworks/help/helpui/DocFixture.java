/*
 * Builds the doc folders the tests use. It copies a doc set from the test resources into a target
 * folder, walking the resource tree so that each folder is created before the files in it. It can
 * also write a small Lucene index beside the pages. That index holds three pages, two of product
 * plotting and one of product signal. Each page is assembled field by field from
 * DocumentationSearchField, so each field's stored, indexed and analyzed flags decide which Lucene
 * field type it becomes.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.DocumentationAnalyzer;
import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.search.SearchLanguage;
import com.mathworks.search.lucene.LuceneVersion;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;

/**
 * The sample doc set of the tests, copied to a folder, with a search index of its pages when asked.
 */
public final class DocFixture {
    private DocFixture() {
    }

    /**
     * Copies the default sample doc set and returns the target, so callers can pass the result
     * straight to a config or to writeIndex.
     */
    public static File copyDoc(File target) throws IOException, URISyntaxException {
        return copyDoc("/com/mathworks/help/helpui/doc", target);
    }

    /** The doc set of the tests at the resource path, copied to a folder. */
    public static File copyDoc(String resource, File target) throws IOException, URISyntaxException {
        // The resource must be a plain folder on disk. getResource gives null for a missing path,
        // which fails here, and a File can only be made from a file: URI, not from an entry inside
        // a jar.
        final Path source = new File(DocFixture.class.getResource(resource).toURI()).toPath();
        // Files.walk yields the source root first and every parent before its children, so
        // createDirectories always runs before any copy into that folder. The stream is closed to
        // release the open directory handles.
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // The relative path is turned into a string before resolving so that it maps onto
                // the target's file system. For example, doc/plotting/ref/plot.html under the
                // resource becomes target/plotting/ref/plot.html.
                final Path copy = target.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(copy);
                } else {
                    // Files.copy without options throws if the file already exists, so the target
                    // must not already hold the doc set.
                    Files.copy(path, copy);
                }
            }
        }
        return target;
    }

    /** Writes the index "helpsearch-v2" of the product pages into the doc folder. */
    public static void writeIndex(File docDir) throws IOException {
        // The config pairs the current Lucene version with the English documentation index
        // analyzer, which tokenizes the analyzed fields.
        final IndexWriterConfig config = new IndexWriterConfig(LuceneVersion.CURRENT_VERSION,
            DocumentationAnalyzer.getIndexAnalyzer(SearchLanguage.ENGLISH));
        // The writer's close at the end of try-with-resources commits the three documents. A
        // search for plot then matches the two plotting pages and not the signal page.
        try (IndexWriter writer = new IndexWriter(FSDirectory.open(new File(docDir, "helpsearch-v2")), config)) {
            writer.addDocument(page("plotting", "ref/plot.html", "plot - 2-D line plot", "2-D line plot",
                                    "plot(X,Y) draws a line through the points of Y against X."));
            writer.addDocument(page("plotting", "ref/scatter.html", "scatter - Scatter plot", "Scatter plot",
                                    "scatter(X,Y) draws a marker at each point."));
            writer.addDocument(page("signal", "index.html", "Signal Toolbox", "Filter and analyze signals",
                                    "Filter and analyze signals."));
        }
    }

    /**
     * Every page gets result type fcn and unfaceted category 1, and its title goes into both the
     * display and the search field. The page name is the last path segment without .html, so
     * ref/plot.html gives plot. The ancestor label joins product, index page and product, as in
     * plotting::index.html::plotting.
     */
    private static Document page(String product, String path, String title, String summary, String body) {
        final Document document = new Document();
        add(document, DocumentationSearchField.PRODUCT, product);
        add(document, DocumentationSearchField.RELATIVE_PATH, path);
        add(document, DocumentationSearchField.RESULT_TYPE, "fcn");
        add(document, DocumentationSearchField.TITLE_DISPLAY, title);
        add(document, DocumentationSearchField.TITLE_SEARCH, title);
        add(document, DocumentationSearchField.SUMMARY, summary);
        add(document, DocumentationSearchField.BODY, body);
        add(document, DocumentationSearchField.PAGE_NAME, path.replaceFirst("^.*/", "").replace(".html", ""));
        add(document, DocumentationSearchField.ANCESTOR_LABEL, product + "::index.html::" + product);
        add(document, DocumentationSearchField.UNFACETED_CATEGORY, "1");
        return document;
    }

    private static void add(Document document, DocumentationSearchField field, String value) {
        // A field that is not indexed always becomes a stored-only field, whatever isStored says.
        // An indexed field becomes a TextField when analyzed, so it is tokenized, or a
        // StringField, a single exact token, when not.
        final Field.Store store = field.isStored() ? Field.Store.YES : Field.Store.NO;
        if (field.isIndexed()) {
            document.add(field.isAnalyzed() ? new TextField(field.getFieldName(), value, store)
                                            : new StringField(field.getFieldName(), value, store));
        } else {
            document.add(new StoredField(field.getFieldName(), value));
        }
    }
}

/*
 * Writes the collected examples as an XML file in the doc set's help directory.
 * createMetadataDocument builds a DOM rooted at "examples" and adds one "example" element per
 * Example through the addExample helpers. It then serializes the DOM to a file named after the doc
 * set's short name. Any exception is caught and printed, so indexing carries on without the file.
 * Non-English doc languages produce no output at all.
 */
package com.mathworks.helpsearch.index.example;

import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.FileHelpPathBuilder;
import com.mathworks.helpsearch.ResultCategory;
import com.mathworks.helpsearch.UrlStringHelpPathBuilder;
import com.mathworks.helpsearch.product.DocSetItem;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlExampleMetadataWriter implements ExampleMetadataWriter {
    private final File fDocRoot;
    private final DocSetItem fDocSetItem;
    private final DocLanguage fDocLanguage;

    public XmlExampleMetadataWriter(File docRoot, DocSetItem product, DocLanguage language) {
        this.fDocRoot = docRoot;
        this.fDocSetItem = product;
        this.fDocLanguage = language;
    }

    public void createMetadataDocument(Collection<Example> examples) {
        // A null language counts as English; any other language skips the whole write, and an
        // empty collection still yields an empty examples file.
        if (fDocLanguage == null || fDocLanguage == DocLanguage.ENGLISH) {
            try {
                Document xmlDoc = getXmlDocument();
                Element rootElement = xmlDoc.createElement("examples");
                xmlDoc.appendChild(rootElement);

                for (Example example: examples) {
                    addExample(xmlDoc, rootElement, example);
                }

                writeMetadataToFile(xmlDoc);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void writeMetadataToFile(final Document xmlDoc) throws TransformerException, UnsupportedEncodingException {
        // The file goes beside the doc set's help pages, resolved from fDocRoot through the
        // file-path builder.
        File helpDir = fDocSetItem.getHelpLocation().buildHelpPath(fDocRoot, new FileHelpPathBuilder());
        // The short name plus suffix is URL-encoded for the file name, so "my prod" becomes
        // "my+prod_examples.xml".
        File xmlFile = new File(helpDir, URLEncoder.encode(fDocSetItem.getShortName() + "_examples", "UTF-8") + ".xml");

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource source = new DOMSource(xmlDoc);
        StreamResult result = new StreamResult(xmlFile);
        // Serializes with the default transformer settings; a failure here propagates to the catch
        // in createMetadataDocument.
        transformer.transform(source, result);
    }

    private void addExample(Document xmlDoc, Element parent, Example example) {
        Element exampleElement = xmlDoc.createElement("example");

        // Child elements appear in this order: id, title, type, docpageurl, categorylist, product,
        // producthelplocation, then language.
        addExampleId(xmlDoc, exampleElement, example);
        addExampleTitle(xmlDoc, exampleElement, example);
        addExampleType(xmlDoc, exampleElement, example);
        addExampleDocPageUrl(xmlDoc, exampleElement, example);
        addExampleCategory(xmlDoc, exampleElement, example);

        addExampleProductBaseCode(xmlDoc, exampleElement, example);
        addExampleProductLocation(xmlDoc, exampleElement, example);

        // Language, product and help location come from the doc set, so every example in one file
        // gets the same values.
        addFields(xmlDoc, exampleElement, "language", fDocSetItem.getDocSet().getLanguage().getDirectory());

        parent.appendChild(exampleElement);
    }

    private void addExampleProductLocation(Document xmlDoc, Element parent, Example example) {
        addFields(xmlDoc, parent, "producthelplocation", buildRelativeHelpUrl());
    }

    private String buildRelativeHelpUrl() {
        String helpLoc = fDocSetItem.getHelpLocation().buildHelpPath("", new UrlStringHelpPathBuilder());
        // Strips a single leading slash to make the path relative, e.g. "/help/foo" becomes
        // "help/foo".
        if(helpLoc.startsWith("/")) {
           return helpLoc.substring(1);
        }

        return helpLoc;
    }

    private void addFields(Document xmlDoc, Element parent, String field, String value) {
        Element fieldElement = xmlDoc.createElement(field);
        fieldElement.appendChild(xmlDoc.createTextNode(value));
        parent.appendChild(fieldElement);
    }

    private void addExampleProductBaseCode(Document xmlDoc, Element parent, Example example) {
        addFields(xmlDoc, parent, "product", fDocSetItem.getShortName());
    }

    private void addExampleCategory(Document xmlDoc, Element parent, Example example) {
        ResultCategory topLevelCategory = example.getResultCategory();
        // Examples without a category get no categorylist element at all.
        if( topLevelCategory != null) {
            Element categorylistEl = xmlDoc.createElement("categorylist");
            parent.appendChild(categorylistEl);
            // Writes the whole category path starting at the root, each node as a category with
            // its id and label.
            for(ResultCategory category: topLevelCategory.getNodesRootFirst()) {
                Element categoryEl = xmlDoc.createElement("category");
                categorylistEl.appendChild(categoryEl);

                addFields(xmlDoc, categoryEl, "categoryid", category.getNodeId());
                addFields(xmlDoc, categoryEl, "categorylabel", category.getLabel());
            }
        }
    }

    private void addExampleDocPageUrl(Document xmlDoc, Element parent, Example example) {
        addFields(xmlDoc, parent, "docpageurl", example.getDocPageUrl());
    }

    private void addExampleType(Document xmlDoc, Element parent, Example example) {
        Element exampleType = xmlDoc.createElement("type");
        exampleType.appendChild(xmlDoc.createTextNode(example.getType().getType()));
        parent.appendChild(exampleType);
    }

    private void addExampleTitle(Document xmlDoc, Element parent, Example example) {
        String title = example.getTitle();
        // Title is optional; a null title produces no title element.
        if (title != null) {
            addFields(xmlDoc, parent, "title", example.getTitle());
        }
    }

    private void addExampleId(Document xmlDoc, Element parent, Example example) {
        addFields(xmlDoc, parent, "id", example.getId());
    }

    private Document getXmlDocument() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.newDocument();
    }
}

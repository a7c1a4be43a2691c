/*
 * Wraps a JAXP DocumentBuilderFactory so that every DocumentBuilder it hands out resolves external
 * entities such as DTDs through an XML catalog resolver. Construction forces namespace awareness,
 * comment dropping, whitespace ignoring and coalescing on the delegate. Every other setter and
 * getter simply forwards, so the delegate holds all parser state. newDocumentBuilder asks the
 * delegate for a builder and attaches the shared CatalogResolver before returning it.
 */
package com.mathworks.matlabserver.common.xml;

import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;

import org.apache.xml.resolver.CatalogManager;
import org.apache.xml.resolver.tools.CatalogResolver;

/**
 * A pass-through implementation for javax.xml.parsers.DocumentBuilderFactory
 *
 * The purpose of this implementation is to provide a document builder with an
 * entity resolver that will handle xml/dtd references within the classpath
 */
public class DocumentBuilderFactoryWrapper extends DocumentBuilderFactory {

    private final static Logger logger = Logger.getLogger(DocumentBuilderFactoryWrapper.class.getName());

    /**
     * Holds all configuration; the wrapper keeps no copies, so changes made directly on this
     * factory elsewhere also show through.
     */
    private final DocumentBuilderFactory delegate;
    /**
     * One resolver instance is shared by every builder this factory creates.
     */
    private final CatalogResolver catalogResolver;

    /**
     * Wraps the platform default factory found by the standard JAXP lookup and gives it a resolver
     * built from a default CatalogManager.
     */
    public static DocumentBuilderFactoryWrapper newDocumentBuilderFactoryWrapper() {
        return new DocumentBuilderFactoryWrapper(DocumentBuilderFactory.newInstance());
    }

    public DocumentBuilderFactoryWrapper(final DocumentBuilderFactory delegate) {
        this.delegate = delegate;

        // Overwrites these four settings on the supplied delegate, whatever it had before.
        initDelegateForWebdavSupport();

        final CatalogManager catalogManager = new CatalogManager();
        this.catalogResolver = new CatalogResolver(catalogManager);
    }

    /**
     * Applies the same settings as the other constructor but uses the caller's resolver, so a
     * custom catalog configuration can be supplied.
     */
    public DocumentBuilderFactoryWrapper(final DocumentBuilderFactory delegate, final CatalogResolver catalogResolver) {
        this.delegate = delegate;

        initDelegateForWebdavSupport();

        this.catalogResolver = catalogResolver;
    }

    /**
     * Turns on namespace-aware parsing, drops comments, drops ignorable whitespace (which the
     * parser can only detect when validating against a grammar), and merges CDATA into adjacent
     * text nodes.
     */
    private void initDelegateForWebdavSupport() {
        delegate.setNamespaceAware(true);
        delegate.setIgnoringComments(true);
        delegate.setIgnoringElementContentWhitespace(true);
        delegate.setCoalescing(true);
    }

    @Override
    public DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        logger.finer("newDocumentBuilder");

        // Settings are read from the delegate at this moment, so setters called after construction
        // affect only later builders.
        final DocumentBuilder builder = delegate.newDocumentBuilder();
        builder.setEntityResolver(catalogResolver);
        return builder;
    }

    /**
     * From here on every method forwards to the delegate; calling one of these setters can undo a
     * default applied in initDelegateForWebdavSupport.
     */
    @Override
    public void setNamespaceAware(final boolean awareness) {
        delegate.setNamespaceAware(awareness);
    }

    @Override
    public void setValidating(final boolean validating) {
        delegate.setValidating(validating);
    }

    @Override
    public void setIgnoringElementContentWhitespace(final boolean ignoring) {
        delegate.setIgnoringElementContentWhitespace(ignoring);
    }

    @Override
    public void setExpandEntityReferences(final boolean expand) {
        delegate.setExpandEntityReferences(expand);
    }

    @Override
    public void setIgnoringComments(final boolean ignoring) {
        delegate.setIgnoringComments(ignoring);
    }

    @Override
    public void setCoalescing(final boolean coalescing) {
        delegate.setCoalescing(coalescing);
    }

    @Override
    public boolean isNamespaceAware() {
        return delegate.isNamespaceAware();
    }

    @Override
    public boolean isValidating() {
        return delegate.isValidating();
    }

    @Override
    public boolean isIgnoringElementContentWhitespace() {
        return delegate.isIgnoringElementContentWhitespace();
    }

    @Override
    public boolean isExpandEntityReferences() {
        return delegate.isExpandEntityReferences();
    }

    @Override
    public boolean isIgnoringComments() {
        return delegate.isIgnoringComments();
    }

    @Override
    public boolean isCoalescing() {
        return delegate.isCoalescing();
    }

    @Override
    public void setAttribute(final String name, final Object value) throws IllegalArgumentException {
        delegate.setAttribute(name, value);
    }

    @Override
    public Object getAttribute(final String name) throws IllegalArgumentException {
        return delegate.getAttribute(name);
    }

    @Override
    public void setFeature(final String name, final boolean value) throws ParserConfigurationException {
        delegate.setFeature(name, value);
    }

    @Override
    public boolean getFeature(final String name) throws ParserConfigurationException {
        return delegate.getFeature(name);
    }

    @Override
    public Schema getSchema() {
        return delegate.getSchema();
    }

    @Override
    public void setSchema(final Schema schema) {
        delegate.setSchema(schema);
    }

    @Override
    public void setXIncludeAware(final boolean xIncludeAware) {
        delegate.setXIncludeAware(xIncludeAware);
    }

    @Override
    public boolean isXIncludeAware() {
        return delegate.isXIncludeAware();
    }
}

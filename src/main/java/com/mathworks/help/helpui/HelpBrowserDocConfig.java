/*
 * Builds the documentation configuration for help installed on local disk. Both constructors wrap
 * the given directory twice: once as a FileDocRoot holding a file URL, and once in a DocConfigBase
 * whose language comes from the locale helper's help locale. The documentation set, and therefore
 * the language used by the navigation rules, is read back from that base. Navigation rules exist
 * only for file URLs. The config is local, so converting to a local config returns itself, while
 * asking for a web config throws.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.Url.UrlType;
import com.mathworks.html.WebUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class HelpBrowserDocConfig extends AbstractDocConfig<FileUrl, DocConfigBase> {

    public HelpBrowserDocConfig(final String unversionedDocRoot, final LocaleHelper localeHelper) {
        this(new File(unversionedDocRoot), localeHelper);
    }
    
    public HelpBrowserDocConfig(final File unversionedDocRoot, final LocaleHelper localeHelper) {
        super(buildLocalDocRoot(unversionedDocRoot), buildDocConfigBase(unversionedDocRoot, localeHelper));
    }

    private static DocRoot<FileUrl> buildLocalDocRoot(final File docRoot) {
        return new FileDocRoot(new FileUrl(docRoot));
    }
    
    private static DocConfigBase buildDocConfigBase(final File unversionedDocRoot, final LocaleHelper localeHelper) {
        return new DocConfigBase(unversionedDocRoot, getDocLanguage(localeHelper));        
    }
    
    private static DocLanguage getDocLanguage(LocaleHelper localeHelper) {
        return HelpBrowserUtils.getDocLanguageForLocale(localeHelper.getHelpLocale());
    }

    @Override
    public DocumentationSet getDocumentationSet() {
        return getDocConfigBase().getDocumentationSet();
    }

    @Override
    public Map<UrlType, Collection<DocUrlNavigationRule>> getDocUrlNavigationRules() {
        // The map has a single FILE entry, so a lookup for any other UrlType returns null;
        // HelpBrowserComponent reads only the FILE entry.
        final Map<UrlType, Collection<DocUrlNavigationRule>> rulesByType = new EnumMap<UrlType, Collection<DocUrlNavigationRule>>(UrlType.class);
        rulesByType.put(Url.UrlType.FILE, buildDocUrlNavigationRules());
        return Collections.unmodifiableMap(rulesByType);
    }
    
    /**
     * A new list is built on each call, with the language rule added before the localization rule,
     * both derived from the documentation set's language.
     */
    private Collection<DocUrlNavigationRule> buildDocUrlNavigationRules() {
        final Collection<DocUrlNavigationRule> rules = new ArrayList<DocUrlNavigationRule>();
        DocLanguage language = getDocumentationSet().getLanguage();
        rules.add(new LanguageDocUrlRule(language));
        rules.add(new LocalizationDocUrlRule(language.getLocale()));
        return Collections.unmodifiableCollection(rules);
    }
    
    @Override
    public DocConfig<FileUrl> toLocalConfig() {
        return this;
    }

    @Override
    public DocConfig<WebUrl> toWebConfig() {
        // Callers must not ask this config for web documentation; this always throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Web doc is not supported by "
                + HelpBrowserDocConfig.class.getName());
    }
}

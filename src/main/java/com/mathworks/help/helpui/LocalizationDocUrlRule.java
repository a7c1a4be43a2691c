package com.mathworks.help.helpui;

import com.mathworks.helpsearch.index.LocaleFileLocator;
import com.mathworks.helpsearch.index.LocalizedFileLocator;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;
import com.mathworks.html.UrlReplacer;
import com.mathworks.html.WebUrl;

import java.io.File;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;

/**
 * {@link DocUrlNavigationRule} that localizes/unlocalizes <code>file:</code> URLs.
 * The locale to localize to is chosen per {@link DocUrlType}
 *
 * @see DocUrlType
 */
public class LocalizationDocUrlRule implements DocUrlNavigationRule {
    /**
     * The constructor fills this for every DocUrlType, so a lookup only yields null if the given
     * locale was null.
     */
    private final Map<DocUrlType, Locale> fLocaleMap = new EnumMap<DocUrlType, Locale>(DocUrlType.class);

    public LocalizationDocUrlRule(Locale locale) {
        this(locale, null);
    }

    /**
     * Creates localization rule which uses <code>locale</code> to perform localization.
     * @param locale locale to use to determine the locale for file:// URLs
     * @param globalLandingLocale locale to use for global landing pages; if <code>null</code>,
     * <code>locale</code> is used.
     */
    public LocalizationDocUrlRule(Locale locale, Locale globalLandingLocale) {
        // Every type gets the general locale first. The global landing page entry is overwritten
        // afterwards, so this order matters.
        for(DocUrlType type : EnumSet.allOf(DocUrlType.class)) {
            fLocaleMap.put(type, locale);
        }
        if(globalLandingLocale == null) {
            globalLandingLocale = locale;
        }
        fLocaleMap.put(DocUrlType.GLOBAL_LANDING_PAGE, globalLandingLocale);
    }

    @Override
    public <T extends Url> void apply(UrlBuilder<T> urlBuilder, DocUrlType urlType) {
        Url originalUrl = urlBuilder.toUrl();
        // Search URLs are never localized. Only file URLs without lang=en qualify.
        if(urlType != DocUrlType.SEARCH && needsLocalization(originalUrl)) {
            Locale locale = fLocaleMap.get(urlType);
            Url localized = new LocalizeTransformer(getLocalizedFileLocator(locale)).transformUrl(originalUrl);
            if(localized != null) {
                // Only the base of the URL is replaced. Nothing happens when the transformer
                // returns null, which means no localized file exists.
                urlBuilder.rewrite(localized, EnumSet.of(Url.UrlPart.BASE));
            }
        }
    }

    @Override
    public <T extends Url> void remove(UrlBuilder<T> urlBuilder, DocUrlType urlType) {
        // Unlike apply, this ignores the lang parameter and unlocalizes any non-search file URL.
        if(urlBuilder.getType() == Url.UrlType.FILE && urlType != DocUrlType.SEARCH) {  //leave all search Urls localized
            Locale locale = fLocaleMap.get(urlType);
            Url canonical = new UnlocalizeTransformer(getLocalizedFileLocator(locale)).transformUrl(urlBuilder.toUrl());
            if(canonical != null) {
                urlBuilder.rewrite(canonical, EnumSet.of(Url.UrlPart.BASE));
            }
        }
    }

    /**
     * Overridable method that creates the {@link LocalizedFileLocator}
     * @param locale the locale to use to locate the element.
     * @return LocalizedFileLocator
     */
    protected LocalizedFileLocator getLocalizedFileLocator(Locale locale) {
        return new LocaleFileLocator(locale);
    }

    /**
     * Determines whether a {@link Url} needs localization.
     * If <code>url</code> is not a {@link Url.UrlType#FILE file URL}, <code>false</code> will be returned.
     * Otherwise, the <code>url</code>'s "<code>lang</code>" parameter will be fetched if any.
     * If the parameter is non-<code>null</code> and equal to "<code>en</code>" (ignoring case), <code>false</code> will be returned.
     * Otherwise, <code>true</code> will be returned.
     *
     * @param url the {@link Url} in question
     * @return whether <code>url</code> needs localization
     */
    private static boolean needsLocalization(Url url) {
        boolean needsLocalization;
        if(url.getType() == Url.UrlType.FILE) {
            String language = url.getParameterValue("lang");
            // A missing lang parameter needs localization, while "en" or "EN" does not.
            needsLocalization = language == null || !language.equalsIgnoreCase("en");
        }
        else {
            needsLocalization = false;
        }
        return needsLocalization;
    }

    private static class LocalizeTransformer extends UrlReplacer {
        private final LocalizedFileLocator locator;

        private LocalizeTransformer(LocalizedFileLocator locator) {
            this.locator = locator;
        }

        @Override
        protected FileUrl transformFileUrl(FileUrl url) {
            File original = url.getFile();
            File replacement = locator.findLocalizedFile(original);
            // An equal file means there is no localized variant. Null tells apply to leave the URL
            // alone.
            if(!replacement.equals(original)) {
                return new FileUrl(replacement, url.getParameters(), url.getTarget());
            }
            return null;
        }

        @Override
        protected WebUrl transformWebUrl(WebUrl url) {
            // Web URLs pass through unchanged; only file URLs are localized.
            return url;
        }

        @Override
        protected CustomProtocolUrl transformCustomProtocolUrl(CustomProtocolUrl url) {
            return url;
        }
    }

    private static class UnlocalizeTransformer extends UrlReplacer {

        private final LocalizedFileLocator locator;

        private UnlocalizeTransformer(LocalizedFileLocator locator) {
            this.locator = locator;
        }

        @Override
        protected FileUrl transformFileUrl(FileUrl url) {
            File file = url.getFile();
            String originalName = file.getName();
            String canonicalName = locator.getUnlocalizedFileName(originalName);
            // Only the file name changes; the parent directory is kept. Null means the name was
            // already unlocalized.
            if(!canonicalName.equals(originalName)) {
                file = new File(file.getParentFile(), canonicalName);
                return new FileUrl(file, url.getParameters(), url.getTarget());
            }
            return null;
        }

        @Override
        protected WebUrl transformWebUrl(WebUrl url) {
            return url;
        }

        @Override
        protected CustomProtocolUrl transformCustomProtocolUrl(CustomProtocolUrl url) {
            return url;
        }

    }

}

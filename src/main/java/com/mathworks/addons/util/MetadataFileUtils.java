/*
 * Reads single values from an add-on's metadata XML file, which resolveMetadataFile locates under
 * the add-on folder. Each public getter turns its Path into a URL and passes a fixed XPath under
 * addOn to getNodeValue. getNodeValue parses the whole file again on every call, so reading
 * several fields costs one parse per field.
 */
package com.mathworks.addons.util;

import com.mathworks.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public final class MetadataFileUtils {
	private static final String METADATA_FOLDER_NAME = ".addOnMetadata";
	private static final String METADATA_FILENAME = "metadata.xml";

	private MetadataFileUtils(){}

	public static String getIdentifier(final Path metadataFile) throws MalformedURLException, DocumentException {
		return getNodeValue(metadataFile.toUri().toURL(), "//addOn/identifier");
	}

	public static String getDisplayType(final Path metadataFile) throws MalformedURLException, DocumentException {
		return getNodeValue(metadataFile.toUri().toURL(), "//addOn/displayType");
	}

	public static String getVersion(final Path metadataFile) throws MalformedURLException, DocumentException {
		return getNodeValue(metadataFile.toUri().toURL(), "//addOn/version");
	}

	/**
	 * Gets the add-on name from the metadata file.
	 *
	 * @param metadataFile the metadata.xml file
	 * @return add-on name
	 */
	public static String getName(final Path metadataFile) throws MalformedURLException, DocumentException {
		return getNodeValue(metadataFile.toUri().toURL(), "//addOn/name");
	}

	public static String getDownloadUrl(final Path metadataFile) throws MalformedURLException, DocumentException {
		return getNodeValue(metadataFile.toUri().toURL(), "//addOn/downloadUrl");
	}

	public static String getAuthor(final Path metadataFile) throws MalformedURLException, DocumentException {
		return getNodeValue(metadataFile.toUri().toURL(), "//addOn/author");
	}

	public static String getPreviewImageUrl(final Path metadataFile) throws MalformedURLException, DocumentException {
		return getNodeValue(metadataFile.toUri().toURL(), "//addOn/previewImageUrl");
	}

	/**
	 * Reads the preview image URL from a metadata file given directly as a URL, skipping the
	 * Path-to-URL conversion.
	 */
	public static String getPreviewImageUrl(final URL metadataFile) throws MalformedURLException, DocumentException {
		return getNodeValue(metadataFile, "//addOn/previewImageUrl");
	}

	public static String getInstallationFolder(final Path metadataFile) throws MalformedURLException, DocumentException {
		return getNodeValue(metadataFile.toUri().toURL(), "//addOn/installationFolder");
	}

	/**
	 * Returns the text of the first node that matches the XPath, or null after logging when
	 * nothing matches; parse failures are thrown as DocumentException.
	 */
	private static String getNodeValue(final URL metadataFile, final String xpath) throws MalformedURLException, DocumentException {
		final SAXReader reader = new SAXReader();
		// Do not resolve external entities or DTDs from metadata files
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException ex) {
			Log.logException(ex);
		}
		final Document document = reader.read(metadataFile);

		if (document == null) {
			Log.logException(new NullPointerException("Metadata file content cannot be null."));
		}

		// The XPath starts with //, so an addOn element at any depth matches, and the first match
		// in document order is used.
		final Node addOnNode = document.selectSingleNode(xpath);

		if (addOnNode == null) {
			Log.logException(new NullPointerException("The XML node cannot be null."));
			return null;
		}

		// getStringValue joins the text of the node and all its descendants, so <name>My
		// <b>Tool</b></name> gives "My Tool".
		return addOnNode.getStringValue();
	}

	/**
	 * Builds the path without checking that it exists; for /addons/foo it gives
	 * /addons/foo/.addOnMetadata/metadata.xml.
	 */
	public static Path resolveMetadataFile(final Path addonFolder){
		return addonFolder.resolve(METADATA_FOLDER_NAME).resolve(METADATA_FILENAME);
	}

}

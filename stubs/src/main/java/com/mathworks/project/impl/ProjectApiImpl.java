/*
 * Stand-in for the host's deployment project engine, which the desktop installs as the
 * ProjectApi implementation. A project file here is XML:
 *   <deployment-project><configuration name=".." target=".." target-name="..">
 *     <param.NAME>value</param.NAME>  (a list: <item>..</item> children)
 *     <fileset.KEY><file>path</file>...</fileset.KEY>
 *   </configuration></deployment-project>
 * Validation asks for a non-empty param.appname and a main file set whose files exist; a build
 * copies the files of all file sets into a folder named after the project beside it.
 */
package com.mathworks.project.impl;

import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.InvalidFormatException;
import com.mathworks.project.api.InvalidProjectException;
import com.mathworks.project.api.ParamType;
import com.mathworks.project.api.ProjectApi;
import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.project.api.UnavailableTargetException;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.api.WarningState;
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.api.WritableFileSet;
import com.mathworks.project.api.XmlReader;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProjectApiImpl extends ProjectApi {

    @Override
    public boolean isNonStandardProjectFormat(File file) throws IOException, InvalidFormatException {
        final Element first = firstElement(read(file).getDocumentElement());
        return first == null || !first.getTagName().equals("configuration");
    }

    @Override
    public WritableConfiguration openProject(File prjFile) throws IOException, InvalidFormatException, UnavailableTargetException {
        final Element configuration = firstElement(read(prjFile).getDocumentElement());
        if (configuration == null || !configuration.getTagName().equals("configuration")) {
            throw new InvalidFormatException(prjFile + " holds no configuration.");
        }
        if (configuration.getAttribute("target").isEmpty()) {
            throw new UnavailableTargetException(prjFile + " names no target.");
        }
        return new Configuration(prjFile, configuration);
    }

    @Override
    public void saveProject(ReadableConfiguration conf, File prjFile) throws IOException {
        Files.write(prjFile.toPath(), conf.getXML().getBytes("UTF-8"));
    }

    @Override
    public List<ValidationMessage> validate(ReadableConfiguration conf, File prjDir, boolean prereq) {
        final List<ValidationMessage> messages = new ArrayList<>();
        if (!conf.getParamKeys().contains("param.appname") || conf.getParamAsString("param.appname").trim().isEmpty()) {
            messages.add(message("The application needs a name.", "param.appname"));
        }
        if (conf.getFileSet("fileset.main") == null || conf.getFileSet("fileset.main").getFiles().isEmpty()) {
            messages.add(message("The project has no main file.", "fileset.main"));
        }
        for (String key : conf.getFileSetKeys()) {
            for (File file : conf.getFileSet(key).getFiles()) {
                if (!file.isAbsolute() ? !new File(prjDir, file.getPath()).exists() : !file.exists()) {
                    messages.add(message("The file " + file + " does not exist.", key));
                }
            }
        }
        return messages;
    }

    @Override
    public DeploymentProcess createBuildProcess(ReadableConfiguration conf, File prjDir) throws InvalidProjectException {
        return createPackageProcess(conf, prjDir, "build", new File(prjDir, conf.getName()), () -> false);
    }

    @Override
    public DeploymentProcess createPackageProcess(final ReadableConfiguration conf, final File prjDir, String type,
                                                  final File outputDir, final Callable<Boolean> isCanceled) throws InvalidProjectException {
        final List<ValidationMessage> messages = validate(conf, prjDir, true);
        if (!messages.isEmpty()) {
            throw new InvalidProjectException(messages.get(0).getMessage());
        }
        return () -> {
            final List<File> made = new ArrayList<>();
            Files.createDirectories(outputDir.toPath());
            for (String key : conf.getFileSetKeys()) {
                for (File file : conf.getFileSet(key).getFiles()) {
                    try {
                        if (isCanceled.call()) {
                            return made;
                        }
                    } catch (Exception e) {
                        throw new IOException(e);
                    }
                    final File source = file.isAbsolute() ? file : new File(prjDir, file.getPath());
                    final File target = new File(outputDir, source.getName());
                    Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    made.add(target);
                }
            }
            return made;
        };
    }

    private static ValidationMessage message(final String text, final String param) {
        return new ValidationMessage() {
            public String getMessage() {
                return text;
            }

            public String getParamName() {
                return param;
            }

            public boolean isError() {
                return true;
            }

            @Override
            public String toString() {
                return param + ": " + text;
            }
        };
    }

    private static Document read(File file) throws IOException, InvalidFormatException {
        final Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
            throw new InvalidFormatException(file + " is not a project file: " + e.getMessage());
        }
        if (!document.getDocumentElement().getTagName().equals("deployment-project")) {
            throw new InvalidFormatException(file + " is not a project file: its root is " + document.getDocumentElement().getTagName());
        }
        return document;
    }

    private static Element firstElement(Node parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    private static List<Element> children(Element parent, String prefix) {
        final List<Element> elements = new ArrayList<>();
        final NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().startsWith(prefix)) {
                elements.add((Element) nodes.item(i));
            }
        }
        return elements;
    }

    /** A configuration kept as its XML element. */
    private static final class Configuration implements WritableConfiguration {
        private final File fFile;
        private final Element fElement;
        private final PropertyChangeSupport fListeners = new PropertyChangeSupport(this);

        Configuration(File file, Element element) {
            fFile = file;
            fElement = element;
        }

        private Element param(String name) {
            for (Element element : children(fElement, name)) {
                if (element.getTagName().equals(name)) {
                    return element;
                }
            }
            final Element element = fElement.getOwnerDocument().createElement(name);
            fElement.appendChild(element);
            return element;
        }

        private void set(String name, Object value, List<String> items) {
            final Element param = param(name);
            final Object old = param.getTextContent();
            while (param.getFirstChild() != null) {
                param.removeChild(param.getFirstChild());
            }
            if (items == null) {
                param.setTextContent(String.valueOf(value));
            } else {
                for (String item : items) {
                    final Element element = param.getOwnerDocument().createElement("item");
                    element.setTextContent(item);
                    param.appendChild(element);
                }
            }
            fListeners.firePropertyChange(name, old, value);
        }

        public File getFile() {
            return fFile;
        }

        public String getName() {
            return fElement.getAttribute("name");
        }

        public String getTargetKey() {
            return fElement.getAttribute("target");
        }

        public String getTargetName() {
            return fElement.getAttribute("target-name");
        }

        public WritableFileSet getFileSet(final String key) {
            final List<Element> sets = children(fElement, key);
            return sets.isEmpty() ? null : new FileSet(key, sets.get(0));
        }

        private Set<String> keys(String prefix) {
            final Set<String> keys = new java.util.LinkedHashSet<>();
            for (Element element : children(fElement, prefix)) {
                keys.add(element.getTagName());
            }
            return keys;
        }

        public Set<String> getParamKeys() {
            return keys("param.");
        }

        public Set<String> getFileSetKeys() {
            return keys("fileset.");
        }

        public ParamType getParamType(String name) {
            final String text = getParamAsString(name).trim();
            if (!children(param(name), "item").isEmpty()) {
                return ParamType.STRING_LIST;
            }
            if (text.equals("true") || text.equals("false")) {
                return ParamType.BOOLEAN;
            }
            return text.matches("-?\\d+") ? ParamType.INT : text.matches("-?\\d*\\.\\d+") ? ParamType.DECIMAL : ParamType.STRING;
        }

        public boolean isParamEnabled(String name) {
            return true;
        }

        public boolean isParamVisible(String name) {
            return true;
        }

        public boolean isParamExplicitlySet(String name) {
            return getParamKeys().contains(name);
        }

        public boolean shouldSaveImplicitValues(String name) {
            return false;
        }

        public String getParamAttribute(String name, String attribute) {
            return param(name).getAttribute(attribute);
        }

        public String getParamAsString(String name) {
            return param(name).getTextContent();
        }

        public List<String> getParamAsStringList(String name) {
            final List<String> items = new ArrayList<>();
            for (Element item : children(param(name), "item")) {
                items.add(item.getTextContent());
            }
            return items;
        }

        public int getParamAsInt(String name) {
            return Integer.parseInt(getParamAsString(name).trim());
        }

        public BigDecimal getParamAsDecimal(String name) {
            return new BigDecimal(getParamAsString(name).trim());
        }

        public boolean getParamAsBoolean(String name) {
            return Boolean.parseBoolean(getParamAsString(name).trim());
        }

        public File getParamAsFile(String name) {
            return new File(getParamAsString(name).trim());
        }

        public List<File> getParamAsFileList(String name) {
            final List<File> files = new ArrayList<>();
            for (String item : getParamAsStringList(name)) {
                files.add(new File(item));
            }
            return files;
        }

        public XmlReader getParamReader(String name) throws IOException {
            throw new IOException("Parameters are not read as XML here: " + name);
        }

        public Map<String, WarningState> getParamAsWarnings(String name) {
            final Map<String, WarningState> warnings = new LinkedHashMap<>();
            for (Element item : children(param(name), "item")) {
                warnings.put(item.getAttribute("id"), WarningState.valueOf(item.getTextContent().trim().toUpperCase()));
            }
            return warnings;
        }

        public String getXML() {
            try {
                final Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                final StringWriter writer = new StringWriter();
                transformer.transform(new DOMSource(fElement.getOwnerDocument()), new StreamResult(writer));
                return writer.toString();
            } catch (javax.xml.transform.TransformerException e) {
                throw new IllegalStateException(e);
            }
        }

        public void addPropertyChangeListener(PropertyChangeListener listener) {
            fListeners.addPropertyChangeListener(listener);
        }

        public void removePropertyChangeListener(PropertyChangeListener listener) {
            fListeners.removePropertyChangeListener(listener);
        }

        public String getResourceString(String key) {
            return key;
        }

        public void setParamAsString(String name, String value) {
            set(name, value, null);
        }

        public void setParamAsStringList(String name, List<String> value) {
            set(name, value, value);
        }

        public void setParamAsInt(String name, int value) {
            set(name, value, null);
        }

        public void setParamAsDecimal(String name, BigDecimal value) {
            set(name, value.toPlainString(), null);
        }

        public void setParamAsBoolean(String name, boolean value) {
            set(name, value, null);
        }

        public void setParamAsFile(String name, File file) {
            set(name, file.getPath(), null);
        }

        public void setParamAsFileList(String name, List<File> files) {
            final List<String> items = new ArrayList<>();
            for (File file : files) {
                items.add(file.getPath());
            }
            set(name, files, items);
        }

        public void setParamAsXml(String name, XmlReader value) throws IOException {
            set(name, value.getXMLContent(), null);
        }

        public void setParamAsWarnings(String name, Map<String, WarningState> value) {
            final Element param = param(name);
            while (param.getFirstChild() != null) {
                param.removeChild(param.getFirstChild());
            }
            for (Map.Entry<String, WarningState> entry : value.entrySet()) {
                final Element item = param.getOwnerDocument().createElement("item");
                item.setAttribute("id", entry.getKey());
                item.setTextContent(entry.getValue().name().toLowerCase());
                param.appendChild(item);
            }
        }
    }

    /** A file set kept as its XML element. */
    private static final class FileSet implements WritableFileSet {
        private final String fKey;
        private final Element fElement;

        FileSet(String key, Element element) {
            fKey = key;
            fElement = element;
        }

        public String getKey() {
            return fKey;
        }

        public List<File> getFiles() {
            final List<File> files = new ArrayList<>();
            for (Element file : children(fElement, "file")) {
                files.add(new File(file.getTextContent().trim()));
            }
            return files;
        }

        public void add(File file) {
            final Element element = fElement.getOwnerDocument().createElement("file");
            element.setTextContent(file.getPath());
            fElement.appendChild(element);
        }

        public void remove(File file) {
            for (Element element : children(fElement, "file")) {
                if (new File(element.getTextContent().trim()).equals(file)) {
                    fElement.removeChild(element);
                }
            }
        }

        public void clear() {
            for (Element element : children(fElement, "file")) {
                fElement.removeChild(element);
            }
        }
    }
}

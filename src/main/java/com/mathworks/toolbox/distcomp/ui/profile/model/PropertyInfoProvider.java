/*
 * Loads metadata for cluster profile properties from an XML resource on the classpath and adds
 * per-property values taken from two resource bundles. The constructor parses the XML once and
 * builds three groups: the profile-level properties, the project component properties, and a map
 * from scheduler type to that scheduler's properties. All three groups go through
 * createComponentPropertiesListAtNode, which takes each Property element's name and constraint
 * from the XML and looks up the remaining attributes under keys of the form
 * component.property.suffix. Each group is built in its own try block, so a failure in one is
 * logged and leaves only that group null or partly filled.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.model.Constraint;
import com.mathworks.toolbox.distcomp.ui.model.PropertyInfo;
import com.mathworks.toolbox.distcomp.ui.model.VarEnumData;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PropertyInfoProvider {
    
    /**
     * Absolute classpath path, resolved through getClass().getResourceAsStream in the constructor.
     */
    private static final String FILENAME = "/com/mathworks/toolbox/distcomp/ui/resources/clusterprofiles.xml";
    
    // Node Names
    private static final String PROFILE_NODE = "Profile";
    private static final String PROJECT_COMPONENT_NODE = "ProjectComponent";
    private static final String SCHEDULER_COMPONENTS_NODE = "SchedulerComponents";
    /**
     * Each SchedulerComponent element sits under SchedulerComponents. Its Type child is both the
     * map key and the prefix for that scheduler's resource-bundle keys.
     */
    private static final String SCHEDULER_COMPONENT_NODE = "SchedulerComponent";
    private static final String ENUM_VALUE_NODE = "StringEnumValue";
    private static final String VARENUM_VALUE_PROVIDER_NODE = "ValueProvider";
    private static final String VARENUM_SUBTEXT_NODE = "Subtext";
    private static final String NAME_NODE = "Name";
    private static final String SCHEDULER_TYPE_NODE = "Type";
    private static final String PROPERTIES_NODE = "Properties";
    private static final String PROPERTY_NODE = "Property";
    private static final String CONSTRAINT_NODE = "Constraint";
    
    // Resource Bundles
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
    /**
     * Only descriptions come from sRes. Defaults, sections, priority indexes and the configurable
     * and hidden flags all come from this second bundle.
     */
    private static final ResourceBundle sRes_NoTranslation = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile_notranslation");
    
    /**
     * Suffixes appended to "component.property." to form a bundle key; for component Profile and
     * property P the section key is Profile.P.Section.
     */
    private static final String PRIORITY_INDEX_KEY = "PriorityIndex";
    private static final String DESCRIPTION_KEY = "Description";
    private static final String DEFAULT_VALUE_KEY = "DefaultValue";
    private static final String SECTION_KEY = "Section";
    private static final String CONFIGURABLE_KEY = "Configurable";
    private static final String HIDDEN_KEY       = "Hidden";
    
    /**
     * Fallback values used by the read*Key methods when a key is absent from its bundle.
     */
    private static final String NO_HEADING_SECTION = "NoHeading";
    private static final boolean DEFAULT_CONFIGURABLE = true;
    private static final boolean DEFAULT_HIDDEN = false;
    private static final String DEFAULT_DESCRIPTION = null;
    private static final String DEFAULT_DEFAULT_STRING = null;
    private static final int DEFAULT_PRIORITY_INDEX = Integer.MAX_VALUE;
    
    /**
     * Built in code by the constructor rather than read from the XML, so it exists even if parsing
     * fails.
     */
    private PropertyInfo fDefaultProfilePropertyInfo;
    private List<PropertyInfo> fProfilePropertyInfoList;
    private List<PropertyInfo> fProjectComponentPropertyInfoList;
    /**
     * Keyed by the text of each SchedulerComponent's Type element; being a HashMap, its key order
     * is unspecified.
     */
    private Map<String, List<PropertyInfo>> fSchedulerComponentPropertyInfoListMap;
    
    private static PropertyInfoProvider sInstance;
    
    /**
     * Creates the instance on the first call, which parses the XML and reads both bundles, and
     * returns that same instance on every later call.
     */
    public static PropertyInfoProvider getInstance() {
        if(sInstance == null) {
            sInstance = new PropertyInfoProvider();
        }
        
        return sInstance;
    }
    
    private PropertyInfoProvider() {
        // open the xml file
        Node n = XmlParser.openXMLFile(getClass().getResourceAsStream(FILENAME));
        
        // If openXMLFile returned null, each update call hits a null node, logs the failure and
        // leaves its own field unset; the constructor itself still completes.
        updateProfilePropertyInfoList(n);
        updateProjectPropertyInfoList(n);
        updateSchedulerPropertyInfoMap(n);
        
        // The DefaultProfile property info is built here rather than read from the xml file
        fDefaultProfilePropertyInfo = new PropertyInfo("DefaultProfile",
                                                       "",
                                                       new Constraint(Constraint.PCTConstraint.NONEMPTYSTRING, null),
                                                       "",
                                                       "",
                                                       -1,
                                                       true,
                                                       true);
    }
    
    public List<PropertyInfo> getProjectPropertyInfoList() {
        // Read-only view of the loaded list. If loading failed the field is null, and
        // Collections.unmodifiableList throws NullPointerException.
        return Collections.unmodifiableList(fProjectComponentPropertyInfoList);
    }
    
    public List<PropertyInfo> getSchedulerPropertyInfoList(String schedType) {
        // Returns the stored list itself, not a read-only view, or null when no scheduler of that
        // type was loaded.
        return fSchedulerComponentPropertyInfoListMap.get(schedType);
    }
    
    public List<PropertyInfo> getProfilePropertyInfoList() {
        return Collections.unmodifiableList(fProfilePropertyInfoList);
    }
    
    /**
     * Copies the current keys into a new fixed-size list, so later map changes don't show through;
     * the order follows HashMap iteration.
     */
    public List<String> getSchedulerTypes() {
        return Arrays.asList(fSchedulerComponentPropertyInfoListMap.keySet().
                toArray(new String[fSchedulerComponentPropertyInfoListMap.keySet().size()]));
    }
    
    /**
     * The same instance on every call, built once in the constructor.
     */
    public PropertyInfo getDefaultProfilePropertyInfo() {
        return fDefaultProfilePropertyInfo;
    }
    
    private void updateProfilePropertyInfoList(Node n) {
        try {
            // Takes the first Profile child of the root that has children of its own, and uses
            // "Profile" as the key prefix for its properties.
            fProfilePropertyInfoList = createComponentPropertiesListAtNode(XmlParser.getFirstChildWithNodes(n, PROFILE_NODE), PROFILE_NODE);
        } catch (Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to update the profile info list.", t);
        }
    }
    
    private void updateProjectPropertyInfoList(Node node) {
        try {
            Node n = XmlParser.getFirstChildWithNodes(node, PROJECT_COMPONENT_NODE);
            // "ProjectComponent" doubles as the element name and the bundle key prefix, e.g.
            // ProjectComponent.P.Description.
            fProjectComponentPropertyInfoList = createComponentPropertiesListAtNode(n, PROJECT_COMPONENT_NODE);
        } catch(Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to update the project component info list.", t);
        }
    }
    
    private void updateSchedulerPropertyInfoMap(Node node) {
        // Created before the try so the map is never null; if parsing fails midway, the schedulers
        // already added stay in it.
        fSchedulerComponentPropertyInfoListMap = new HashMap<String, List<PropertyInfo>>();
        
        try {
            Node schedulerComponentsNode = XmlParser.getFirstChildWithNodes(node, SCHEDULER_COMPONENTS_NODE);
        
            NodeList l = schedulerComponentsNode.getChildNodes();
            
            for(int i = 0 ; i < l.getLength() ; i++) {
                Node n = l.item(i);
                
                // The name check skips whitespace text nodes and any other elements between
                // SchedulerComponent entries.
                if(n.getNodeName().equals(SCHEDULER_COMPONENT_NODE)) {
                    // getValue returns "" when Type is missing, which gives an empty map key and
                    // keys such as ".P.Description".
                    String type = XmlParser.getValue(n, SCHEDULER_TYPE_NODE);
                    List<PropertyInfo> properties = createComponentPropertiesListAtNode(n, type);
                    
                    // A second SchedulerComponent with the same Type replaces the first one's
                    // list.
                    fSchedulerComponentPropertyInfoListMap.put(type, properties);
                }
            }
        } catch(Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to update the scheduler component info list.", t);
        }
    }
    
    /**
     * Builds one PropertyInfo per Property child of the component's Properties element, in
     * document order. Any exception, such as a missing Properties element, a bad constraint or a
     * non-numeric priority, escapes and abandons the whole list for the caller to log.
     */
    private static List<PropertyInfo> createComponentPropertiesListAtNode(Node componentNode, String componentName) {
        List<PropertyInfo> result = new ArrayList<PropertyInfo>();
        Node propertiesNode = XmlParser.getFirstChildWithNodes(componentNode, PROPERTIES_NODE);
        // propertiesNode is null when no non-empty Properties child exists, and the resulting
        // NullPointerException propagates to the caller.
        NodeList propertyNodes = propertiesNode.getChildNodes();
        
        for(int i = 0 ; i < propertyNodes.getLength() ; i++) {
            Node n = propertyNodes.item(i);
            
            if(n.getNodeName().equals(PROPERTY_NODE)) {
                String name = XmlParser.getValue(n, NAME_NODE);
                // For component Profile and property P this is "Profile.P"; each read*Key call
                // then appends its own suffix.
                String baseString = componentName + "." + name;
                String description = readDescriptionKey(baseString);
                String defaultString = readDefaultStringKey(baseString);
                // An unknown or missing Constraint text makes valueOf throw, so one bad property
                // stops the whole component.
                Constraint constraint = getConstraint(n);
                int priorityIndex = readPriorityIndexKey(baseString);
                String section = readSectionKey(baseString);
                boolean isConfigurable = readConfigurableKey(baseString);
                boolean isHidden = readHiddenKey(baseString);
                
                // The constructor's arguments are name, description, constraint, default, section,
                // priority, configurable and hidden, in that order.
                result.add(new PropertyInfo(name, description, constraint, defaultString, section, priorityIndex, isConfigurable, isHidden));
            }
        }
        
        return result;
    }

    /**
     * parseBoolean yields true only for "true", ignoring case; any other stored text means not
     * hidden.
     */
    private static boolean readHiddenKey(String baseString) {
        String hiddenKey = baseString + "." + HIDDEN_KEY;
        
        boolean isHidden = DEFAULT_HIDDEN;
        if(sRes_NoTranslation.containsKey(hiddenKey)){
            isHidden = Boolean.parseBoolean(sRes_NoTranslation.getString(hiddenKey));
        }
        return isHidden;
    }
    
    /**
     * The default is true, but a key that is present with any text other than "true" (for example
     * "yes") turns it to false.
     */
    private static boolean readConfigurableKey(String baseString) {
        String configurableKey = baseString + "." + CONFIGURABLE_KEY;
        
        boolean isConfigurable = DEFAULT_CONFIGURABLE;
        if(sRes_NoTranslation.containsKey(configurableKey)){
            isConfigurable = Boolean.parseBoolean(sRes_NoTranslation.getString(configurableKey));
        }
        return isConfigurable;
    }

    /**
     * Properties without a Section key fall under NoHeading.
     */
    private static String readSectionKey(String baseString) {
        String sectionKey = baseString + "." + SECTION_KEY;
        
        String section = NO_HEADING_SECTION;
        if(sRes_NoTranslation.containsKey(sectionKey)){
            section = sRes_NoTranslation.getString(sectionKey);
        }
        return section;
    }
    
    /**
     * When the key is present its value must parse as an int; otherwise NumberFormatException
     * stops the component's list.
     */
    private static int readPriorityIndexKey(String name) {
        String priorityIndexKey = name + "." + PRIORITY_INDEX_KEY;
        
        int priorityIndex = DEFAULT_PRIORITY_INDEX;
        if(sRes_NoTranslation.containsKey(priorityIndexKey)){
            String index = sRes_NoTranslation.getString(priorityIndexKey);
            priorityIndex = Integer.parseInt(index);
        }
        return priorityIndex;
    }
    
    private static Constraint getConstraint(Node n) {
        // The Constraint text is upper-cased before lookup, so "enum" in the XML matches ENUM. An
        // empty or unknown value throws IllegalArgumentException.
        Constraint.PCTConstraint type = Constraint.PCTConstraint.valueOf(XmlParser.getValue(n, CONSTRAINT_NODE).toUpperCase());
        Constraint value;
        
        switch(type) {
            // Collects the text of each direct StringEnumValue child in document order. An empty
            // element has no first child, and reading it throws.
            case ENUM:
                ArrayList<String> possibleValues = new ArrayList<String>();
                List<Node> enumValueNodes = XmlParser.getNodes(n, ENUM_VALUE_NODE);
                
                for(Node enumValueNode : enumValueNodes) {
                    possibleValues.add(enumValueNode.getChildNodes().item(0).getNodeValue());
                }
                
                value = new Constraint(type, possibleValues);
                break;
            case VARENUM:
                // The assert is checked only when assertions are enabled; otherwise the first
                // ValueProvider is used, and having none makes get(0) throw.
                List<Node> valueProviderList = XmlParser.getNodes(n, VARENUM_VALUE_PROVIDER_NODE);
                assert valueProviderList.size() == 1 : "Only one ValueProvider should be specified.";
                
                // Subtext entries are kept in document order and may be absent, which gives an
                // empty list.
                List<Node> subtextList = XmlParser.getNodes(n, VARENUM_SUBTEXT_NODE);
                List<String> subtextStrings = new ArrayList<String>(subtextList.size());
                for (Node subNode : subtextList) {
                   subtextStrings.add(subNode.getChildNodes().item(0).getNodeValue());
                }

                VarEnumData varEnumData = new VarEnumData(valueProviderList.
                        get(0).getChildNodes().item(0).getNodeValue(), subtextStrings);
                
                value = new Constraint(type, varEnumData);
                break;
            // NONEMPTYSTRING and any other constraint type carry no extra data.
            case NONEMPTYSTRING:
            default:
                value = new Constraint(type, null);
                break;
        }
        
        return value;
    }
    
    private static String readDefaultStringKey(String name) {
        String defaultKey = name + "." + DEFAULT_VALUE_KEY;
        
        String defaultString = DEFAULT_DEFAULT_STRING;
        if (sRes_NoTranslation.containsKey(defaultKey))
        {
            defaultString = sRes_NoTranslation.getString(defaultKey);
        }
        return defaultString;
    }
    
    private static String readDescriptionKey(String baseObject) {
        String descriptionKey = baseObject + "." + DESCRIPTION_KEY;
        
        String description = DEFAULT_DESCRIPTION;
        if(sRes.containsKey(descriptionKey)) {
            description = sRes.getString(descriptionKey);
        }
        
        return description;
    }
    
    private static class XmlParser {
        
        /**
         * Parses the stream and returns the document's first child node, or null after logging a
         * parse, I/O or configuration failure.
         */
        private static Node openXMLFile(InputStream stream) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            Document doc;
            
            // Without comments, a comment before the root element cannot become the node returned
            // by getFirstChild.
            dbf.setIgnoringComments(true);
            
            try {
                // do not resolve external entities
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                
                DocumentBuilder builder = dbf.newDocumentBuilder();

                doc = builder.parse(stream);
                
                return doc.getFirstChild();
            } catch (SAXException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to open the xml file.", e);
            } catch (IOException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to open the xml file.", e);
            } catch (ParserConfigurationException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to open the xml file.", e);
            }
            
            return null;
        }
        
        /**
         * Returns the text of the first child of the first non-empty child with that name, e.g.
         * "x" for <Name>x</Name>, or "" when no such child exists.
         */
        private static String getValue(Node n, String nodeName) {
            String value = "";
            Node valueNode = getFirstChildWithNodes(n, nodeName);
            
            if(valueNode != null) {
                value = valueNode.getChildNodes().item(0).getNodeValue();
            }
            
            return value;
        }
        
        /**
         * Get the first direct child of the specified node with the specified name.  Returns the first
         * direct child which contains child nodes itself, this enables us to specify both the enclosing
         * nodes and the actual value within the one file without conflicts.
         * 
         * @return the relevant node or null if the node could not be found.
         */
        private static Node getFirstChildWithNodes(Node n, String name) {
            // A null n makes getChildNodes throw, and the catch turns that into a null result, so
            // lookups can be chained on missing nodes.
            try {
                NodeList valueNodeList = n.getChildNodes();
                Node valueNode;
                
                for(int i = 0 ; i < valueNodeList.getLength() ; i++) {
                    valueNode = valueNodeList.item(i);
                    
                    // only select nodes which have child nodes, so empty nodes are skipped
                    if(valueNode.getChildNodes().getLength() > 0 &&
                            valueNode.getNodeName().equals(name)) {
                        return valueNode;
                    }
                }
            } catch (Exception e) {
                // FALL THROUGH IF NODE HAS NONE
            }
            
            return null;
        }
        
        /**
         * Unlike getFirstChildWithNodes, this keeps empty elements too and returns every direct
         * child with the name, in document order.
         */
        private static List<Node> getNodes(Node n, String name) {
            List<Node> result = new ArrayList<Node>();
            NodeList childNodeList = n.getChildNodes();
            Node childNode;
            
            for(int i = 0 ; i < childNodeList.getLength() ; i++) {
                childNode = childNodeList.item(i);
                
                if(childNode.getNodeName().equals(name)) {
                    result.add(childNode);
                }
            }
            
            return result;
        }
    }
}

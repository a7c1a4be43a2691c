package com.mathworks.helpsearch.reference.map;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.reference.RefEntityType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/** A node in the tree of source patterns which can be mapped to {@link ReferenceEntity}s. */
public class ReferenceEntityNode {
    /**
     * The TreeSet orders mappings by ReferenceMapping.compareTo. A mapping equal to an existing
     * one (same type and destination parts) is not added, even if its doc set item differs.
     */
    private final SortedSet<ReferenceMapping> fMappings = new TreeSet<ReferenceMapping>();
    /**
     * Keys are lower-cased when adding and when looking up, so name matching ignores case.
     */
    private Map<String, ReferenceEntityNode> fSimpleChildren = new HashMap<String, ReferenceEntityNode>();
    /**
     * One child serves every bracketed part at this depth, whatever name is inside the brackets.
     */
    private ReferenceEntityNode fWildcardNode = null;
    
    /** Obtain all mapped reference entities for a given path.
     * @param path a dot separated API entity name
     * @return a list of mapped {@link ReferenceEntity}s; empty if there is no mapping
     * */
    public List<ReferenceEntityMappingResult> getReferenceEntities(String path) {
        return getReferenceEntities(path, null);
    }

    private List<ReferenceEntityMappingResult> getReferenceEntities(String path, RefEntityType type) {
        /* basic flow is:
         * - go down the tree to find nodes matching the path parts (can be multiple due to wildcards)
         * - retrieve list of entities for this path from each matching node
         * */
        String[] parts = path.split("\\.");
        // Several nodes may match. At each level the named child is searched before the wildcard
        // child, and results keep that order.
        List<ReferenceEntityNode> nodes = findNodesByPath(Arrays.asList(parts));
        if (nodes.isEmpty()) {
            return Collections.emptyList();
        } else {
            List<ReferenceEntityMappingResult> entities = new LinkedList<ReferenceEntityMappingResult>();
            for (ReferenceEntityNode node : nodes) {
                // Each node gets the whole path because wildcard positions index into the full
                // source path.
                entities.addAll(node.getEntitiesForType(path));
            }
            return entities;
        }
    }

    private List<ReferenceEntityNode> findNodesByPath(List<String> pathParts) {
        // All parts are consumed, so this node's mappings match paths of exactly this length.
        if (pathParts.isEmpty()) {
            return Arrays.asList(this);
        } else {
            List<ReferenceEntityNode> foundNodes = new LinkedList<ReferenceEntityNode>();
            /* search current path */
            String currentPart = pathParts.get(0);
            List<String> remainingParts = pathParts.subList(1, pathParts.size());

            /* deep search */
            List<ReferenceEntityNode> children = getChildren(currentPart);
            for (ReferenceEntityNode child : children) {
                foundNodes.addAll(child.findNodesByPath(remainingParts));
            }
            
            return foundNodes;
        }
    }

    /* wildcards have to be handled here since wildcards must also be searched for!
     * also, it is possible that multiple children are matched: first by name, then by wildcard
     * */
    private List<ReferenceEntityNode> getChildren(String name) {
        List<ReferenceEntityNode> children = new LinkedList<ReferenceEntityNode>();
        ReferenceEntityNode simple = getSimpleChild(name);
        if (simple != null) {
            children.add(simple);
        }
        if (fWildcardNode != null) {
            children.add(fWildcardNode);
        }
        return children;
    }

    private ReferenceEntityNode getSimpleChild(String name) {
        // A fixed locale keeps lower-casing independent of the default locale.
        return fSimpleChildren.get(name.toLowerCase(Locale.ENGLISH));
    }

    private List<ReferenceEntityMappingResult> getEntitiesForType(String path) {
        String[] pathParts = path.split("\\.");
        List<ReferenceEntityMappingResult> mappedEntities = new ArrayList<ReferenceEntityMappingResult>(fMappings.size());
        
        /* apply every mapping of this node to the path */
        for (ReferenceMapping mapping : fMappings) {
            ReferenceEntityMappingResult entity = mapping.mapSourceEntity(pathParts);
            if (entity != null) {
                mappedEntities.add(entity);
            }
        }
        
        return mappedEntities;
    }
    
    public void add(String srcPattern, String destPattern, RefEntityType destType, DocSetItem destProduct) {
        ReferenceMapping mapping = new ReferenceMapping(srcPattern, destPattern, destType, destProduct);
        this.add(srcPattern, mapping);
    }
    
    /**
     * Missing nodes are created on the way down. Only the last node holds the mapping, so an
     * n-part pattern matches only n-part paths.
     */
    private void add(String srcPattern, ReferenceMapping mapping) {
        String[] path = srcPattern.split("\\.");
        ReferenceEntityNode currentNode = this;
        
        for (String pathPart : path) {
            currentNode = currentNode.getChildForAdd(pathPart);
        }
        
        /* actual mapping is dependent on the exact pattern but also on the type */
        currentNode.addMapping(mapping);
    }
    
    private void addMapping(ReferenceMapping mapping) {
        fMappings.add(mapping);
    }

    /**
     * "[a]" and "[b]" at the same depth lead to the same node.
     */
    private ReferenceEntityNode getChildForAdd(String name) {
        if (isWildcardName(name)) {
            /* each node has only one wildcard child, shared by all wildcard names */
            if (fWildcardNode == null) {
                fWildcardNode = new ReferenceEntityNode();
            }
            return fWildcardNode;
        } else {
            return getChildForAdd(name.toLowerCase(Locale.ENGLISH), fSimpleChildren);
        }
    }
    
    private static <T> ReferenceEntityNode getChildForAdd(T name, Map<T, ReferenceEntityNode> nodeMap) {
        if (nodeMap.containsKey(name)) {
            return nodeMap.get(name);
        } else {
            ReferenceEntityNode newNode = new ReferenceEntityNode();
            nodeMap.put(name, newNode);
            return newNode;
        }
    }
    
    private static boolean isWildcardName(String name) {
        // Any part that starts with "[" and ends with "]" counts as a wildcard, including "[]".
        return name.startsWith("[") && name.endsWith("]");
    }
}

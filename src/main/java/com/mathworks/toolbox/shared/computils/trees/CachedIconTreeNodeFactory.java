package com.mathworks.toolbox.shared.computils.trees;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.util.Converter;

import java.awt.Component;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class is a factory for nodes for a {@link javax.swing.JTree} (e.g., {@link DefaultMutableTreeNode}). It
 * uses an {@link Executor} to compute the icons for the objects that the nodes represent. The
 * icons are cached in the nodes at that time.
 *
 * @param <T> the type of the objects associated with the nodes.
 */
public class CachedIconTreeNodeFactory<T> {
    /**
     * Icons are computed on this executor. Node.fIcon is written from there and read during
     * painting.
     */
    private final Executor fExecutor;
    private final BlockingQueue<Node> fIconRequests = new LinkedBlockingDeque<Node>();
    private final Component fRefreshComponent;
    private final Converter<T, Icon> fIconTransformer;
    
    /**
     * The executor is wrapped once here, and every icon request goes through the wrapper.
     */
    public CachedIconTreeNodeFactory(Component refreshComponent,
                                     Converter<T, Icon> iconTransformer,
                                     Executor executor) {
        fRefreshComponent = refreshComponent;
        fIconTransformer = iconTransformer;
        fExecutor = new UpdateExecutor(executor);
    }
    
    public Node create(String text, T t) {
        return new Node(text, t);
    }
    
    /**
     * Each task drains whatever is queued, so one task can handle several requests, and a later
     * task may find the queue empty. The HashSet merges repeated requests for the same node within
     * one drain.
     */
    private void postIconRequest(final Node node) {
        fIconRequests.add(node);
        fExecutor.execute(new Runnable() { public void run() {
            final Collection<Node> nodes = new HashSet<Node>();
            fIconRequests.drainTo(nodes);
            for (Node node : nodes) {
                // A null result leaves fIcon null, so the next getIcon call posts the node again.
                node.fIcon = fIconTransformer.convert(node.fObject);
                fRefreshComponent.repaint();
            }
        }});
    }
    
    /**
     * Represents a node for a JTree.
     */
    public class Node extends DefaultMutableTreeNode {
        private final T fObject;
        /**
         * Volatile because it is written on the executor's thread and read on the painting thread.
         */
        private volatile Icon fIcon = null;
        
        private Node(String text, T t) {
            super(text);
            fObject = t;
        }
        
        public T getObject() {
            return fObject;
        }
        
        /**
         * Every call posts a request while fIcon is still null. Repeated paints before the icon
         * arrives can therefore queue the same node more than once.
         */
        public Icon getIcon() {
            if (fIcon == null) {
                // Request the icon in the background; the component is
                // repainted once it has been computed. Until then a
                // default icon is shown.
                postIconRequest(this);
                return FileTypeIcon.DOCUMENT.getIcon();
            }
            return fIcon;
        }
    }
}

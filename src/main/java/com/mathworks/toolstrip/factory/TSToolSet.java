package com.mathworks.toolstrip.factory;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.util.ClassLoaderBridge;
import com.mathworks.util.Log;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Per tool name, holds actions, component suppliers, decorators and listeners on top of a
 * TSToolSetContents that copies may share.
 */
public class TSToolSet {

    private final Map<String, Action> fActionMap = new HashMap<String, Action>();

    private final Map<String, ToolSupplier> fSupplierMap = new HashMap<String, ToolSupplier>();
    private boolean fInitCalled;

    private final ListMultimap<String,ToolDecorator> fDecoratorMap = ArrayListMultimap.create();

    private final Map<String,ListDecorator> fListDecoratorMap = new HashMap<String, ListDecorator>();

    private final Map<String,Listener> fToolSpecificListenerMap = new HashMap<String, Listener>();

    /**
     * Listeners notified whenever an action is added to or removed from this tool set.
     */
    private final List<Listener> fListeners = new ArrayList<Listener>();

    /**
     * Interface to allow for key aspects of this toolstrip to be notified of Actions
     * that are registered for tool names stored within the contents of this toolset.
     */
    public static interface Listener {
        public void actionRemoved(TSToolSet src, String toolName);
        public void actionAdded(TSToolSet src, String toolName);
    }

    /**
     * Decorates a tool within a tool set.
     */
    public static interface ToolDecorator {
        public void decorateTool(JComponent tool, ToolLocation location);
    }

    /**
     * Decorates a list or its items within a tool set.
     */
    public static interface ListDecorator {
        public void decorateList(PopupList tool);
    }

    public static interface ToolSupplier {
        /**
         * Creates the component for a tool at the given location.
         */
        public JComponent createTool(ToolLocation location);
    }

    /**
     * The locations that the given {@link ToolSupplier} may be used to create a tool
     * within a {@link TSToolSet}
     */
    public static enum ToolLocation {
        TOOLSTRIP_TAB,
        QUICK_ACCESS_BAR;
    }

    /**
     * The name of the attribute that specifies that a tool within a tool set should be
     * disposed whenever it's no longer in use.
     */
    public static final String DISPOSABLE_PROPERTY_KEY = "disposable";

    public TSToolSet(TSToolSetContents contents) {
        fContents = contents;
    }

    /**
     * Shares the contents and copies only the action and supplier maps; the Action objects
     * themselves are shared. Decorators, listeners and the init flag start empty.
     */
    public TSToolSet(TSToolSet copy) {
        fContents = copy.fContents;
        fActionMap.putAll(copy.fActionMap);
        fSupplierMap.putAll(copy.fSupplierMap);
    }

    /**
     * Makes this TSToolSet "activated" such that its initialization code is run.
     * Any errors that occur with the initialization code are logged but do not
     * cause an Exception to be thrown.
     */
    public void init() {
        // Just ignore re-init (not very useful)
        if (!fInitCalled && fContents.getInitCode() != null &&
                (fContents.getInitCodeType() == null ||
                 fContents.getInitCodeType() == TSToolSetContents.CodeType.JAVA_METHOD)) {

            final String callString = " to initialize " + fContents.getName();
            // The init method must be public and static and take a single TSToolSet.
            final Method init = getJavaMethod(fContents.getInitCode(), callString, TSToolSet.class);
            if (init != null) {
                try {
                    // The receiver is null because only static methods are accepted.
                    init.invoke(null, this);    // TSToolSet method signature
                } catch (Exception e) {
                    Log.log("An error occurred when attempting to invoke " + fContents.getInitCode() +
                            callString + "\n");
                }
                // Set once the method has been found, even if calling it threw, so init code runs
                // at most once. If the lookup failed, a later init() tries again.
                fInitCalled = true;
            }
        }
    }

    public String getName() {
        return fContents.getName();
    }

    public TSToolSetContents getContents() {
        return fContents;
    }

    public void addAction(String toolName, Action action) {
        // Replaces any earlier action for the name. The tool-specific listener is told before the
        // general listeners.
        fActionMap.put(toolName, action);

        final Listener specific = fToolSpecificListenerMap.get(toolName);
        if (specific != null) {
            specific.actionAdded(this, toolName);
        }

        for (final Listener l : fListeners) {
            l.actionAdded(this, toolName);
        }
    }

    /**
     * Configures the given action for the given tool in this tool set using the tool set
     * contents, then adds it.
     */
    public void configureAndAdd(String toolName, Action action) {
        fContents.configure(toolName, action);
        addAction(toolName, action);
    }

    public void removeAction(String toolName) {
        // Listeners are told even if no action was mapped to the name.
        fActionMap.remove(toolName);

        final Listener specific = fToolSpecificListenerMap.get(toolName);
        if (specific != null) {
            specific.actionRemoved(this, toolName);
        }

        for (final Listener l : fListeners) {
            l.actionRemoved(this, toolName);
        }
    }

    public void addSupplier(String toolName, ToolSupplier supplier) {
        fSupplierMap.put(toolName, supplier);
    }

    public Set<Map.Entry<String,Action>> getActions() {
        // This is the live entry set. Removing through it bypasses the listeners. Calling
        // getAction for a tool not yet loaded while iterating adds to the map under the iterator.
        return fActionMap.entrySet();
    }

    /**
     * Lazy-loads a given action using the {@link com.mathworks.toolstrip.factory.TSToolSetContents.Tool#getCode()} method if
     * an action has not yet been added to this toolset for {@code toolName}
     */
    public Action getAction(String toolName) {
        // Created on first request from the contents' code, then configured and added, which
        // notifies listeners. Any other code type, or a failed creation, returns null, and the
        // next call tries again.
        Action action = fActionMap.get(toolName);
        if (action == null) {
            final TSToolSetContents.Tool toolSpec = getContents().getTool(toolName);
            if (toolSpec != null && toolSpec.getCode() != null) {
                final String code = toolSpec.getCode();
                if (toolSpec.getCodeType() == TSToolSetContents.CodeType.JAVA_ACTION) {
                    action = createActionFromClass(code, toolName);
                } else if (toolSpec.getCodeType() == TSToolSetContents.CodeType.JAVA_METHOD) {
                    // The method is looked up on each invocation, so a bad name is logged on every
                    // use rather than at creation.
                    action = new MethodInvokerAction(code, toolName);
                }
                if (action != null) {
                    toolSpec.configure(action);
                    addAction(toolName, action);
                }
            }
        }
        return action;
    }

    public JComponent getComponent(String toolName, ToolLocation location) {
        final ToolSupplier supplier = fSupplierMap.get(toolName);
        return (supplier == null) ? null : supplier.createTool(location);
    }

    public void addDecorator(String toolName, ToolDecorator decorator) {
        fDecoratorMap.put(toolName,decorator);
    }

    List<ToolDecorator> getDecorators(String toolName) {
        // Returns the multimap's list view for the name, which is empty rather than null for
        // unknown names.
        return fDecoratorMap.get(toolName);
    }


    public void addListDecorator(String toolName, ListDecorator decorator) {
        fListDecoratorMap.put(toolName,decorator);
    }


    ListDecorator getListDecorator(String toolName) {
        return fListDecoratorMap.get(toolName);
    }

    public void addListener(Listener listener) {
        fListeners.add(listener);
    }

    /**
     * Only one tool-specific listener is kept per tool name; a later one replaces it.
     */
    public void addListener(Listener listener, String toolName) {
        fToolSpecificListenerMap.put(toolName, listener);
    }

    /**
     * Affects only the general listeners; tool-specific ones are removed by name.
     */
    public void removeListener(Listener listener) {
        fListeners.remove(listener);
    }

    public void removeListener(String toolName) {
        fToolSpecificListenerMap.remove(toolName);
    }

    /**
     * Creates an Action by instantiating the given Java class, which must implement the
     * Action interface.  Failures are logged.
     *
     * @param className The name of the class type
     * @return null if the class cannot be found, instantiated or is not an Action
     */
    private Action createActionFromClass(String className, String toolName) {
        Action action = null;
        try {
            final Class<?> cls = ClassLoaderBridge.findClass(className);
            // Needs an accessible no-argument constructor. Exceptions thrown by the constructor
            // itself are not among those caught here and propagate.
            action = (Action) cls.newInstance();
        } catch (ClassNotFoundException e) {
            Log.log("Unable to find class " + className + toolString(toolName) + "\n");
        } catch (InstantiationException e) {
            Log.log("Unable to instantiate " + className + toolString(toolName) + "\n");
        } catch (IllegalAccessException e) {
            Log.log("Unable to access " + className + toolString(toolName) + "\n");
        } catch (ClassCastException e) {
            Log.log("The class provided for " + toolName + ", " +
                    className + " is not an Action instance\n");
        }
        return action;
    }

    /**
     * Action that calls a public static method taking no arguments.  Log.log() will be
     * called when the method cannot be called or when an exception occurs during the call
     * to the method.
     */
    private class MethodInvokerAction extends MJAbstractAction {
        private MethodInvokerAction(String qualifiedMethodName, String toolName) {
            iQualifiedMethodName = qualifiedMethodName;
            iToolName = toolName;
        }

        public void actionPerformed(ActionEvent e) {
            // No parameter types are passed, so only a method with no arguments is found.
            final Method method = getJavaMethod(iQualifiedMethodName, toolString(iToolName));
            if (method != null) {
                try {
                    method.invoke(null);
                } catch (Exception e1) {
                    Log.log("An error occurred when attempting to invoke " + iQualifiedMethodName +
                            toolString(iToolName) + "\n");
                }
            }
        }

        private final String iQualifiedMethodName;
        private final String iToolName;
    }

    /**
     * Retrieves the {@link Method} referenced by the given fully-qualified name.  If
     * the method cannot be found, Log.log() is called with a message indicating the
     * cause of the "failure".
     * @param qualifiedName The fully-qualified name of the method
     * @param callString A "calling context" appended to the logged messages.  This must
     * include the preposition
     * @param parameterTypes For overloaded methods, the parameter types that can be used to
     * differentiate among them.
     * @return The method referenced by the qualified name (Java reflection).  Incomplete or
     * invalid Java names, non-existent methods, or non-public and/or non-static methods are
     * reported via Log.log() and cause this to return {@code null}.
     */
    private Method getJavaMethod(String qualifiedName, String callString, Class ... parameterTypes) {
        Method method = null;
        // Split at the last dot: "a.b.C.m" gives class "a.b.C" and method "m". A name with no dot,
        // or ending in a dot, is rejected.
        final int dotIndex = qualifiedName.lastIndexOf('.');
        if (dotIndex >= 0 && dotIndex < qualifiedName.length() - 1) {
            final String methodName = qualifiedName.substring(dotIndex + 1);
            final String className = qualifiedName.substring(0, dotIndex);
            try {
                method = ClassLoaderBridge.findClass(className).getMethod(methodName, parameterTypes);
                final int modifiers = method.getModifiers();
                if (!Modifier.isPublic(modifiers)) {
                    Log.log("Method " + qualifiedName + callString + " is not public\n"); //NON-NLS
                    method = null;
                } else if (!Modifier.isStatic(modifiers)) {
                    Log.log("Method " + qualifiedName + callString + " is not static\n"); //NON-NLS
                    method = null;
                }
            } catch (ClassNotFoundException e) {
                Log.log("Unable to find class " + className + callString + "\n");
            } catch (NoSuchMethodException e) {
                Log.log("Unable to find method " + qualifiedName + callString + "\n");
            }
        } else {
            Log.log("Unqualified or invalid method name " + qualifiedName + callString + "\n");
        }
        return method;
    }

    private String toolString(String toolName) {
        // Example: tool "open" in the set named "Files" gives " for open in Files".
        return " for " + toolName + " in " + getName();
    }

    private final TSToolSetContents fContents;
}

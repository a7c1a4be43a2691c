/*
 * Wraps a search text field that is created and driven entirely by reflection, so this package
 * compiles without that widget's class. The constructor loads the field class and its nested
 * listener interface and builds an instance. The other methods look up the widget's methods by
 * name and invoke them. Local Listener objects are adapted through dynamic proxies and remembered
 * in a map, so the same proxy can later be unregistered. Reflection failures are logged rather
 * than thrown.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Reflective proxy for com.mathworks.widgets.SearchTextField
 */
class SearchFieldProxy {
    private Class<?> fSearchTextFieldClass;
    private Class<?> fListenerClass;
    private Object fSearchTextField;
    private Map<Listener,Object> fListenerProxyMap = new HashMap<Listener, Object>();

    /**
     * If loading or construction fails, the fields stay null and later calls fail inside their own
     * try blocks.
     */
    SearchFieldProxy(String text) {
        try {
            fSearchTextFieldClass = Class.forName("com.mathworks.widgets.SearchTextField");
            fListenerClass = Class.forName("com.mathworks.widgets.SearchTextField$Listener");
            fSearchTextField = fSearchTextFieldClass.getConstructor(String.class).newInstance(text);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    JComponent getComponent() {
        try {
            return (JComponent) fSearchTextFieldClass.getMethod("getComponent").invoke(fSearchTextField);
        } catch (Exception e) {
            Log.logException(e);
        }
        // Reached when the reflective call fails, for example when construction failed; an empty
        // panel lets callers still lay out a component.
        return new MJPanel();
    }

    void enableFocusRelinquishing() {
        try {
            fSearchTextFieldClass.getMethod("enableFocusRelinquishing").invoke(fSearchTextField);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    void addSearchTextFieldListener(Listener listener) {
        if (fListenerClass == null) {
            return;
        }
        Object proxy = Proxy.newProxyInstance(SearchFieldProxy.class.getClassLoader(),
                new Class[]{fListenerClass}, new ListenerDelegator(listener));
        // A listener that is already registered is ignored, so each listener maps to exactly one
        // proxy.
        if (fListenerProxyMap.containsKey(listener)) {
            return;
        }
        // The proxy is stored before registration, so removal still finds it even if the
        // reflective add throws.
        fListenerProxyMap.put(listener, proxy);
        try {
            fSearchTextFieldClass.getMethod("addSearchTextFieldListener", fListenerClass).invoke(fSearchTextField,
                    proxy);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * Unknown listeners find no proxy and return without touching the widget.
     */
    void removeSearchTextFieldListener(Listener listener) {
        Object proxy = fListenerProxyMap.remove(listener);
        if (proxy == null) {
            return;
        }
        try {
            fSearchTextFieldClass.getMethod("removeSearchTextFieldListener", fListenerClass).invoke(
                    fSearchTextField, proxy);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * Routes proxied listener calls to the local Listener by method name, passing the first
     * argument as a String.
     */
    private static class ListenerDelegator implements InvocationHandler {
        private final Listener iListener;

        ListenerDelegator(Listener iListener) {
            this.iListener = iListener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            if ("search".equals(methodName)) {
                iListener.search((String) args[0]);
            } else if ("searchTextChanged".equals(methodName)) {
                iListener.searchTextChanged((String) args[0]);
            } else if ("searchCleared".equals(methodName)) {
                iListener.searchCleared();
            }
            // Any method whose name is not matched above is dropped, and null is returned.
            return null;
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public interface Listener {

        void search(String searchText);

        void searchTextChanged(String newText);

        void searchCleared();

    }

}

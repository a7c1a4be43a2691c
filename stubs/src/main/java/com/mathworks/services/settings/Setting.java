/*
 * Stand-in for the host's settings service: one typed setting. USER-level values live in memory
 * for the life of the process; the factory value comes from the node's definition. A setting made
 * without its type reads its factory text as a logical ("true", "false"), a number ("Inf" too) or
 * a string.
 */
package com.mathworks.services.settings;

public final class Setting<T> {
    private final Class<T> type;
    private final String node;
    private final String name;
    private final String key;
    private final T factoryValue;

    public Setting(SettingPath path, Class<T> type, String name) throws SettingNotFoundException, SettingTypeException {
        final String text = path.getFactoryValue(name);
        if (!SettingTree.hasSetting(path.getPath(), name)) {
            throw new SettingNotFoundException("No setting " + path.getPath() + "." + name);
        }
        this.type = type;
        this.node = path.getPath();
        this.name = name;
        this.key = path.getPath() + "." + name;
        this.factoryValue = text == null ? null : parse(text);
    }

    @SuppressWarnings("unchecked")
    public Setting(SettingPath path, String name) throws SettingNotFoundException {
        if (!SettingTree.hasSetting(path.getPath(), name)) {
            throw new SettingNotFoundException("No setting " + path.getPath() + "." + name);
        }
        this.type = null;
        this.node = path.getPath();
        this.name = name;
        this.key = path.getPath() + "." + name;
        final String text = path.getFactoryValue(name);
        this.factoryValue = text == null ? null : (T) inferred(text);
    }

    private T parse(String text) throws SettingTypeException {
        final Object value;
        if (type == String.class) {
            value = text;
        } else if (type == Boolean.class && (text.equals("true") || text.equals("false"))) {
            value = Boolean.valueOf(text);
        } else if (type == String[].class) {
            value = text.isEmpty() ? new String[0] : text.split(",");
        } else {
            throw new SettingTypeException(key + " does not hold a " + type.getSimpleName());
        }
        return type.cast(value);
    }

    private static Object inferred(String text) {
        if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        }
        if (text.equalsIgnoreCase("Inf")) {
            return Double.POSITIVE_INFINITY;
        }
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    @SuppressWarnings("unchecked")
    public T get() throws SettingTypeException, SettingNotFoundException {
        final Object value = SettingTree.userValue(key);
        if (value == null) {
            return get(SettingLevel.FACTORY);
        }
        try {
            return type != null ? type.cast(value) : (T) value;
        } catch (ClassCastException e) {
            throw new SettingTypeException(key + " does not hold a " + type.getSimpleName());
        }
    }

    /** The value set at a level. */
    @SuppressWarnings("unchecked")
    public T get(SettingLevel level) throws SettingTypeException, SettingNotFoundException {
        if (level == SettingLevel.USER) {
            return (T) SettingTree.userValue(key);
        }
        if (factoryValue == null) {
            throw new SettingNotFoundException("No factory value of " + key);
        }
        return factoryValue;
    }

    public void set(T value) throws SettingNotFoundException, SettingTypeException, SettingAccessException, SettingValidationException {
        set(value, SettingLevel.USER);
    }

    public void set(T value, SettingLevel level) throws SettingNotFoundException, SettingTypeException, SettingAccessException, SettingValidationException {
        if (value == null) {
            throw new SettingValidationException(key + " cannot be empty");
        }
        if (level == SettingLevel.FACTORY) {
            throw new SettingAccessException("The factory value of " + key + " cannot be set");
        }
        SettingTree.setUserValue(node, name, value);
    }

    public boolean isSet(SettingLevel level) throws SettingAccessException {
        return level == SettingLevel.USER ? SettingTree.userValue(key) != null : factoryValue != null;
    }

    public void unset(SettingLevel level) throws SettingAccessException {
        SettingTree.setUserValue(node, name, null);
    }

    /** Listens to changes of the setting's value. */
    public void addListener(SettingAdapter listener) throws SettingNotFoundException {
        SettingTree.addListener(key, listener);
    }
}

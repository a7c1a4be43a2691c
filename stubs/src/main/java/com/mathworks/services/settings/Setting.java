/*
 * Stand-in for the host's settings service: one typed setting. USER-level values live in memory
 * for the life of the process; the factory value comes from the node's definition.
 */
package com.mathworks.services.settings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Setting<T> {
    private static final Map<String, Object> USER_VALUES = new ConcurrentHashMap<>();

    private final Class<T> type;
    private final String key;
    private final T factoryValue;

    public Setting(SettingPath path, Class<T> type, String name) throws SettingNotFoundException, SettingTypeException {
        final String text = path.getFactoryValue(name);
        if (text == null) {
            throw new SettingNotFoundException("No setting " + path.getPath() + "." + name);
        }
        this.type = type;
        this.key = path.getPath() + "." + name;
        this.factoryValue = parse(text);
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

    public T get() {
        final Object value = USER_VALUES.get(key);
        return value != null ? type.cast(value) : factoryValue;
    }

    public void set(T value) throws SettingAccessException, SettingValidationException {
        set(value, SettingLevel.USER);
    }

    public void set(T value, SettingLevel level) throws SettingAccessException, SettingValidationException {
        if (value == null) {
            throw new SettingValidationException(key + " cannot be empty");
        }
        USER_VALUES.put(key, value);
    }

    public boolean isSet(SettingLevel level) throws SettingAccessException {
        return USER_VALUES.containsKey(key);
    }

    public void unset(SettingLevel level) throws SettingAccessException {
        USER_VALUES.remove(key);
    }
}

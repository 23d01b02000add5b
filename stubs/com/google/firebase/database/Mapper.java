// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), because it is not
// served: maps Java objects to the stored tree and back, as the app's models expect.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Properties of a class: public non-static, non-transient fields (own and inherited) and public
 * getX/isX/setX methods, named by @PropertyName or the bean name, unless marked @Exclude.
 */
final class Mapper {
    private static final Map<Class<?>, Map<String, Property>> sProperties = new ConcurrentHashMap<>();

    private Mapper() {
    }

    private static final class Property {
        Field field;
        Method getter;
        Method setter;
    }

    // ---- Java object -> tree ----

    /** Lists become 0..n keyed maps, nulls and empty maps vanish, ServerValue.TIMESTAMP becomes now. */
    static Object toTree(Object value, long now, int depth) {
        if (depth > 500) {
            throw new DatabaseException("Exceeded maximum depth of 500, which likely indicates there's an object cycle");
        }
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        // Characters are stored here as one-character strings, while the Firebase library rejects
        // them with "Characters are not supported, please use Strings".
        if (value instanceof Character || value instanceof Enum) {
            return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        }
        if (value instanceof Number) {
            return normalize((Number) value);
        }
        Map<String, Object> out = new HashMap<>();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                return now;
            }
            for (Map.Entry<?, ?> e : map.entrySet()) {
                putTree(out, String.valueOf(e.getKey()), e.getValue(), now, depth);
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object item : (Collection<?>) value) {
                putTree(out, String.valueOf(index++), item, now, depth);
            }
        } else if (value.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        } else {
            try {
                for (Map.Entry<String, Property> e : properties(value.getClass()).entrySet()) {
                    Property p = e.getValue();
                    if (p.getter != null) {
                        putTree(out, e.getKey(), p.getter.invoke(value), now, depth);
                    } else if (p.field != null) {
                        putTree(out, e.getKey(), p.field.get(value), now, depth);
                    }
                }
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Failed to serialize " + value.getClass().getName(), ex);
            }
        }
        return out.isEmpty() ? null : out;
    }

    private static void putTree(Map<String, Object> out, String key, Object value, long now, int depth) {
        Object tree = toTree(value, now, depth + 1);
        if (tree != null) {
            out.put(key, tree);
        }
    }

    /** Whole numbers are stored as Long, others as Double, as they come back from the server. */
    private static Object normalize(Number number) {
        if (number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return number.longValue();
        }
        double d = number.doubleValue();
        if (d == Math.rint(d) && Math.abs(d) <= 9007199254740992D) {
            return (long) d;
        }
        return d;
    }

    // ---- tree -> raw Java (DataSnapshot.getValue()) ----

    static Object toRaw(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        int size = listSize(map);
        if (size >= 0) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                list.add(toRaw(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put((String) e.getKey(), toRaw(e.getValue()));
        }
        return out;
    }

    /** Firebase reads a map back as a list when all keys are indexes and at least half are used. */
    private static int listSize(Map<?, ?> map) {
        int max = -1;
        for (Object key : map.keySet()) {
            Integer index = Repo.intKey((String) key);
            if (index == null || index < 0) {
                return -1;
            }
            max = Math.max(max, index);
        }
        return max < 2 * map.size() ? max + 1 : -1;
    }

    // ---- tree -> typed Java (DataSnapshot.getValue(Class)) ----

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object node, Type type) {
        if (node == null) {
            return null;
        }
        if (type instanceof WildcardType) {
            return convert(node, ((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof TypeVariable) {
            return toRaw(node);
        }
        Type itemType = Object.class;
        Class<?> c;
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            c = (Class<?>) p.getRawType();
            Type[] args = p.getActualTypeArguments();
            itemType = args[args.length - 1];
        } else if (type instanceof Class) {
            c = (Class<?>) type;
        } else {
            throw new DatabaseException("Type not supported: " + type);
        }
        if (c == Object.class) {
            return toRaw(node);
        }
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            Class<?> want = c == String.class ? String.class : Boolean.class;
            if (!want.isInstance(node)) {
                throw mismatch(node, c);
            }
            return node;
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            return convertNumber(node, c);
        }
        if (c.isEnum()) {
            if (node instanceof String) {
                for (Object constant : c.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equals(node)) {
                        return constant;
                    }
                }
            }
            throw mismatch(node, c);
        }
        if (Map.class.isAssignableFrom(c)) {
            if (!(node instanceof Map)) {
                throw mismatch(node, c);
            }
            Map out = c.isAssignableFrom(LinkedHashMap.class) ? new LinkedHashMap() : (Map) newInstance(c);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                out.put(e.getKey(), convert(e.getValue(), itemType));
            }
            return out;
        }
        if (Collection.class.isAssignableFrom(c)) {
            Collection out = c.isAssignableFrom(ArrayList.class) ? new ArrayList() : (Collection) newInstance(c);
            if (!(node instanceof Map)) {
                throw mismatch(node, c);
            }
            Map<?, ?> map = (Map<?, ?>) node;
            int size = listSize(map);
            // A map whose keys are not indexes is read as its values in key order.
            Collection<?> items = map.values();
            if (size >= 0) {
                List<Object> indexed = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    indexed.add(map.get(String.valueOf(i)));
                }
                items = indexed;
            }
            for (Object item : items) {
                out.add(convert(item, itemType));
            }
            return out;
        }
        if (c.isArray() || !(node instanceof Map)) {
            throw mismatch(node, c);
        }
        return toBean((Map<String, Object>) node, c);
    }

    private static Object convertNumber(Object node, Class<?> c) {
        if (!(node instanceof Number)) {
            throw mismatch(node, c);
        }
        Number n = (Number) node;
        if (c == Double.class || c == double.class) {
            return n.doubleValue();
        }
        if (c == Float.class || c == float.class) {
            return n.floatValue();
        }
        double d = n.doubleValue();
        if (c == Integer.class || c == int.class) {
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + n);
            }
            return n.intValue();
        }
        if (c == Long.class || c == long.class) {
            // Converts without any range check, so a stored Double beyond the long range is
            // clamped by Double.longValue. The library instead fails such a value with a "Numeric
            // value out of 64-bit long range" error.
            return n.longValue();
        }
        if (c == Short.class || c == short.class) {
            return n.shortValue();
        }
        if (c == Byte.class || c == byte.class) {
            return n.byteValue();
        }
        if (c == Number.class) {
            return n;
        }
        throw mismatch(node, c);
    }

    private static Object toBean(Map<String, Object> node, Class<?> c) {
        Object bean = newInstance(c);
        Map<String, Property> properties = properties(c);
        try {
            for (Map.Entry<String, Object> e : node.entrySet()) {
                Property p = properties.get(e.getKey());
                // Stored properties the class lacks are ignored.
                if (p == null || (p.setter == null && p.field == null)) {
                    continue;
                }
                Type type = p.setter != null ? p.setter.getGenericParameterTypes()[0] : p.field.getGenericType();
                Object value = convert(e.getValue(), type);
                if (value == null && type instanceof Class && ((Class<?>) type).isPrimitive()) {
                    continue;
                }
                if (p.setter != null) {
                    p.setter.invoke(bean, value);
                } else {
                    p.field.set(bean, value);
                }
            }
        } catch (ReflectiveOperationException ex) {
            throw new DatabaseException("Failed to map to " + c.getName(), ex);
        }
        return bean;
    }

    private static Object newInstance(Class<?> c) {
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException ex) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException ex) {
            throw new DatabaseException("Could not create " + c.getName(), ex);
        }
    }

    private static DatabaseException mismatch(Object node, Class<?> c) {
        return new DatabaseException("Failed to convert value of type " + node.getClass().getName()
                + " to " + c.getName());
    }

    private static Map<String, Property> properties(Class<?> c) {
        Map<String, Property> cached = sProperties.get(c);
        if (cached != null) {
            return cached;
        }
        Map<String, Property> out = new HashMap<>();
        // Subclass first, so a field a subclass redeclares wins over the inherited one.
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isPublic(m) && !Modifier.isStatic(m) && !Modifier.isTransient(m)
                        && !f.isAnnotationPresent(Exclude.class) && !f.isSynthetic()) {
                    Property p = property(out, name(f.getAnnotation(PropertyName.class), f.getName()));
                    if (p.field == null) {
                        f.setAccessible(true);
                        p.field = f;
                    }
                }
            }
        }
        for (Method method : c.getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class
                    || method.isBridge() || method.isSynthetic() || method.isAnnotationPresent(Exclude.class)) {
                continue;
            }
            String n = method.getName();
            int params = method.getParameterTypes().length;
            PropertyName annotation = method.getAnnotation(PropertyName.class);
            if (params == 0 && method.getReturnType() != void.class && n.length() > 3 && n.startsWith("get")) {
                property(out, name(annotation, n.substring(3))).getter = method;
            } else if (params == 0 && method.getReturnType() != void.class && n.length() > 2 && n.startsWith("is")) {
                property(out, name(annotation, n.substring(2))).getter = method;
            } else if (params == 1 && n.length() > 3 && n.startsWith("set")) {
                property(out, name(annotation, n.substring(3))).setter = method;
            }
        }
        sProperties.put(c, out);
        return out;
    }

    private static Property property(Map<String, Property> properties, String name) {
        Property p = properties.get(name);
        if (p == null) {
            p = new Property();
            properties.put(name, p);
        }
        return p;
    }

    /** @PropertyName wins; otherwise the bean name with its leading capitals lowered (URL -> url). */
    private static String name(PropertyName annotation, String name) {
        if (annotation != null) {
            return annotation.value();
        }
        int i = 0;
        while (i < name.length() && Character.isUpperCase(name.charAt(i))) {
            i++;
        }
        return name.substring(0, i).toLowerCase() + name.substring(i);
    }
}

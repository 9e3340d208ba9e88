/*
 * Maps between JSON and plain objects by reflection, with JSON keys matching field names. toBean
 * creates an instance, walks the fields from fields() and converts each present value with
 * convert, which recurses through toList for typed List fields. beanToJSONObject and
 * beanToUrlParameters go the other way and read every non-null field through value(). Reflection
 * and number errors surface as JSONException.
 */
package com.ixlarex.sowearn.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON与实体类互相转换: 字段名即JSON的键
 */
public class JsonUtil {

    /**
     * 把JSON对象转成实体, 只填JSON里有的键
     */
    public static <T> T toBean(JSONObject json, Class<T> clazz) throws JSONException {
        T bean;
        try {
            // Needs an accessible no-argument constructor; otherwise the failure is rethrown as a
            // JSONException.
            bean = clazz.newInstance();
        } catch (Exception e) {
            throw new JSONException(e.toString());
        }
        for (Field field : fields(clazz)) {
            // isNull is true for both a missing key and a JSON null, so such fields keep their
            // default value.
            if (json.isNull(field.getName())) {
                continue;
            }
            try {
                field.set(bean, convert(json.get(field.getName()), field.getType(),
                        field.getGenericType()));
            } catch (IllegalAccessException e) {
                throw new JSONException(e.toString());
            }
        }
        return bean;
    }

    public static <T> List<T> toList(JSONArray array, Class<T> clazz) throws JSONException {
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toBean(array.getJSONObject(i), clazz));
        }
        return list;
    }

    /**
     * 实体中不为null的字段转成JSON对象
     */
    public static JSONObject beanToJSONObject(Object bean) throws JSONException {
        JSONObject json = new JSONObject();
        for (Field field : fields(bean.getClass())) {
            Object value = value(field, bean);
            if (value != null) {
                json.put(field.getName(), value);
            }
        }
        return json;
    }

    /**
     * 实体中不为null的字段转成url参数: &键=值
     */
    public static String beanToUrlParameters(Object bean) throws JSONException {
        StringBuilder builder = new StringBuilder();
        for (Field field : fields(bean.getClass())) {
            Object value = value(field, bean);
            if (value != null) {
                try {
                    // Each pair starts with '&', so the result can be appended to a query that
                    // already has parameters, and an object with no non-null fields yields an
                    // empty string. Example: userId 7 and name "a b" give &userId=7&name=a+b, in
                    // getDeclaredFields order, which Java does not specify.
                    builder.append('&').append(field.getName()).append('=')
                            .append(URLEncoder.encode(value.toString(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new JSONException(e.toString());
                }
            }
        }
        return builder.toString();
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<Field>();
        // Walks up the class chain so that inherited fields are included, stopping before Object.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static constants such as a Parcelable CREATOR, transient fields and synthetic
                // fields are skipped, so they never become JSON keys.
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !field.isSynthetic()) {
                    field.setAccessible(true);
                    list.add(field);
                }
            }
        }
        return list;
    }

    private static Object value(Field field, Object bean) throws JSONException {
        try {
            return field.get(bean);
        } catch (IllegalAccessException e) {
            throw new JSONException(e.toString());
        }
    }

    private static Object convert(Object value, Class<?> type, Type generic) throws JSONException {
        // text is the fallback for every conversion, so a JSON number headed for a String field
        // becomes its decimal text.
        String text = value.toString();
        try {
            if (type == String.class) {
                return text;
            } else if (type == int.class || type == Integer.class) {
                return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text);
            } else if (type == long.class || type == Long.class) {
                return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text);
            } else if (type == boolean.class || type == Boolean.class) {
                // Text counts as true only when it is exactly "true" or "1"; anything else,
                // including "yes", becomes false.
                return value instanceof Boolean ? value : "true".equals(text) || "1".equals(text);
            } else if (List.class.isAssignableFrom(type) && value instanceof JSONArray
                    && generic instanceof ParameterizedType) {
                // Uses the declared element type, so a List<commentListDo> field gets
                // commentListDo objects; the type argument must be a plain class.
                Type item = ((ParameterizedType) generic).getActualTypeArguments()[0];
                return toList((JSONArray) value, (Class<?>) item);
            }
        } catch (NumberFormatException e) {
            throw new JSONException(e.toString());
        }
        // Any other type, or a List whose JSON is not an array, gets the raw JSON value unchanged.
        return value;
    }
}

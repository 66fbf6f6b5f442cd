/*
 * Subclasses declare annotated fields that say where each value goes in the HTTP call. On the
 * first call to any getter, initParams reads those fields by reflection into maps of path
 * variables, headers and queries, plus a JSON body string. After that the same maps are returned
 * and are not rebuilt, so later field changes are not seen. OpenApiRequest writes extra entries
 * into these maps.
 */
package com.renvivex.open.sdk;

import com.alibaba.fastjson.JSON;
import com.renvivex.open.sdk.util.CodecUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class OpenApiParam {

    public static final String EMPTY_BODY = "";

    private Map<String, String> pathVariables;

    private Map<String, String> headers;

    private Map<String, String> queries;

    private String body;

    /**
     * getDeclaredFields returns only the subclass's own fields, so fields from its superclasses
     * are never read.
     */
    private Field[] declaredFields;

    protected Field[] declaredFields() {
        if (declaredFields != null) {
            return declaredFields;
        }
        declaredFields = getClass().getDeclaredFields();
        return declaredFields;
    }

    /**
     * After initParams the map is non-null, so the recursive call returns at once.
     */
    public Map<String, String> getPathVariables() {
        if (pathVariables != null) {
            return pathVariables;
        }
        initParams();
        return getPathVariables();
    }

    /**
     * Rebuilds all four values together, replacing any maps built before. The getters that call it
     * are not synchronized.
     */
    private synchronized void initParams() {
        pathVariables = new HashMap<String, String>();
        headers = new HashMap<String, String>();
        queries = new HashMap<String, String>();
        // Stays empty when there is no body field. OpenApiRequest turns an empty body into zero
        // bytes.
        body = EMPTY_BODY;
        Field[] fields = declaredFields();
        for (Field field : fields) {
            ParameterPosition.PathVariable pathVariable = field.getAnnotation(ParameterPosition.PathVariable.class);
            if (pathVariable != null) {
                String name = pathVariable.value();
                // Only path variable values are URL-encoded here. Queries and headers are stored
                // raw, and left out when null. A null path variable becomes the text "null".
                pathVariables.put(name, CodecUtils.urlEncode(String.valueOf(getValueFromField(field))));
                continue;
            }
            ParameterPosition.Query query = field.getAnnotation(ParameterPosition.Query.class);
            if (query != null) {
                String name = query.value();
                if (getValueFromField(field) != null) {
                    queries.put(name, String.valueOf(getValueFromField(field)));
                }
                continue;
            }
            ParameterPosition.Header header = field.getAnnotation(ParameterPosition.Header.class);
            if (header != null) {
                String name = header.value();
                if (getValueFromField(field) != null) {
                    headers.put(name, String.valueOf(getValueFromField(field)));
                }
                continue;
            }
            // 字段对象为集合类型时
            Annotation requestArrayAnnotation = field.getAnnotation(ParameterPosition.RequestArray.class);
            // This field becomes the body only when its type is a Collection. Otherwise it is
            // skipped entirely.
            if (requestArrayAnnotation != null) {
                Class<?> fieldType = field.getType();
                if (Collection.class.isAssignableFrom(fieldType)) {
                    body = JSON.toJSONString(getValueFromField(field), true);
                }
                continue;
            }
            // Any field without an annotation is serialized as the body in pretty JSON. If there
            // are several, the last one read wins.
            body = JSON.toJSONString(getValueFromField(field), true);
        }
    }

    /**
     * setAccessible allows private fields. If access still fails, null is returned, so such a
     * query or header is left out.
     */
    private Object getValueFromField(Field field) {
        field.setAccessible(true);
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    public Map<String, String> getQueries() {
        if (queries != null) {
            return queries;
        }
        initParams();
        return getQueries();
    }

    public Map<String, String> getHeaders() {
        if (headers != null) {
            return headers;
        }
        initParams();
        return getHeaders();
    }

    public String getBody() {
        if (body != null) {
            return body;
        }
        initParams();
        return getBody();
    }

    /**
     * Shows null maps until a getter has triggered initParams.
     */
    @Override
    public String toString() {
        return getClass() + "{" +
                "pathVariables=" + pathVariables +
                ", headers=" + headers +
                ", queries=" + queries +
                ", body='" + body + '\'' +
                '}';
    }
}

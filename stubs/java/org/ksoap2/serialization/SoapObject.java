/*
 * Stand-in for kSOAP2's SoapObject, which no registry here serves: a named element in a namespace
 * whose child elements are its properties.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        // A repeated name overwrites the earlier value here, while kSOAP2 keeps both properties.
        properties.put(name, value);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    @Override
    public String toString() {
        return name + properties;
    }
}

// Stand-in for ksoap2's SoapObject: an element with its named properties, in order
// (the request's method call, or a reply element that holds child elements).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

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

    public void addProperty(PropertyInfo property) {
        properties.add(property);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    // The first property with this name as text, or defaultValue when there is none.
    public String getPropertySafelyAsString(String name, String defaultValue) {
        for (PropertyInfo property : properties) {
            if (property.getName().equals(name)) {
                Object value = property.getValue();
                return value == null ? "" : value.toString();
            }
        }
        // A missing name returns defaultValue unchanged, so a null default gives null; ksoap2
        // gives an empty string for a null default.
        return defaultValue;
    }

    // "anyType{name=value; ...}"; an empty element gives "anyType{}".
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("anyType{");
        for (PropertyInfo property : properties) {
            text.append(property.getName()).append('=').append(property.getValue()).append("; ");
        }
        return text.append('}').toString();
    }
}

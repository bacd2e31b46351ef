// Stand-in for ksoap2's SoapPrimitive: the text of a reply element that holds no child elements.
package org.ksoap2.serialization;

public class SoapPrimitive {

    /**
     * Only the text is kept here; ksoap2's SoapPrimitive also holds the element's namespace and
     * name, given to its three-argument constructor.
     */
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}

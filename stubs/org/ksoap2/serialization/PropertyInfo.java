// Stand-in for ksoap2's PropertyInfo: the name and value of one SoapObject property.
package org.ksoap2.serialization;

public class PropertyInfo {
    String name;
    Object value;

    public String getName() {
        return name;
    }
}

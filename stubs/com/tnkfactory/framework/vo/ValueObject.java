// Stand-in for the TNK SDK: the value object that carries a report's extra parameters, a map of
// name to value.
package com.tnkfactory.framework.vo;

import java.util.HashMap;
import java.util.Map;

public class ValueObject extends HashMap<String, Object> {
    public ValueObject() {
    }

    /** Adds every entry of the map; null adds nothing. */
    public void add(Map<String, Object> values) {
        if (values != null) putAll(values);
    }
}

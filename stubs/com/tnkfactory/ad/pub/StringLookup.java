// Stand-in for the TNK SDK: the lookup of the SDK's hidden strings. It returns its argument
// unchanged; nothing is decoded.
package com.tnkfactory.ad.pub;

public class StringLookup {
    public static String lookup(String value) {
        return value;
    }
}

/*
 * Holds one search string and tests candidates against it by case-insensitive equality, either
 * directly or over the string forms of a set's elements.
 */
package org.pelretra.labnote.util;

import java.io.Serializable;
import java.util.Set;

public class MatchPattern implements Serializable {

    private String pattern;

    public MatchPattern(String pattern) {
        this.pattern = pattern;
    }

    public boolean matches(String s) {
        // A null candidate counts as a match.
        return s == null || pattern.equalsIgnoreCase(s);
    }

    public boolean matchesAny(Set<? extends Object> set) {
        for (Object o : set) {
            if (matches(o.toString())) return true;
        }
        return false;
    }

    public String toString() {
        return pattern;
    }

    public String getSearchString() {
        return pattern;
    }

}

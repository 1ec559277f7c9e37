// Stand-in for the platform's QFilter, with the compare operators that the project uses: "=" and "in".
package kd.bos.orm.query;

import java.util.Collection;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    /**
     * Whether a field's value passes. Values compare by their text, so 7 and 7L are equal; null
     * never passes, and "in" over an empty set matches nothing.
     */
    public boolean test(Object actual) {
        if (actual == null) {
            return false;
        }
        if ("=".equals(cp)) {
            return String.valueOf(value).equals(String.valueOf(actual));
        }
        if ("in".equals(cp)) {
            for (Object v : (Collection<?>) value) {
                if (String.valueOf(v).equals(String.valueOf(actual))) {
                    return true;
                }
            }
            return false;
        }
        throw new UnsupportedOperationException(cp);
    }
}

/*
 * Wraps a list of option strings. The setter stores the given list as is and returns this for
 * chaining.
 */
package io.nornevo.android.unity.entity;

import java.util.List;

public class InternalEscsPermissionsResult {
    List<String> options;

    public List<String> getOptions() {
        return options;
    }

    public InternalEscsPermissionsResult setOptions(List<String> options) {
        this.options = options;
        return this;
    }
}

/*
 * Holds a nullable success flag. The setter returns this so calls can be chained.
 */
package io.nornevo.android.unity.entity;

public class InternalEscsBooleanResult {
    Boolean success;

    public Boolean getSuccess() {
        return success;
    }

    public InternalEscsBooleanResult setSuccess(Boolean success) {
        this.success = success;
        return this;
    }
}

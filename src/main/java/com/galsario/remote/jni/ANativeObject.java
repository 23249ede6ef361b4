package com.galsario.remote.jni;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Kept from shrinking so native code can find this class and its field by name.
 */
@Keep
@KeepClassMembers
public abstract class ANativeObject {
    // the field name must be "pNativeObject" as it's used by native code
    protected int pNativeObject;
}

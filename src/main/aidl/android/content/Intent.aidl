package android.content;

/**
 * Declares the framework's Intent to aidl, which has no framework.aidl here.
 */
parcelable Intent;

/*
 * Stand-in for the Fabric kit base type (io.fabric.sdk.android), written for this project so
 * that MainActivity's Fabric.with(this, new Crashlytics()) compiles. It holds nothing.
 */
package io.fabric.sdk.android;

public abstract class Kit
{
}

/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android, Crashlytics 2.x; not on Maven Central):
 * the type of the kits handed to Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}

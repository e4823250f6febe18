/*
 * Stand-in for Fabric (not served by the registry): a kit Fabric.with takes.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}

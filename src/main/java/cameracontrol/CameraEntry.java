/*
 * Immutable bundle for one aliased camera; entries built together hold the very same registry
 * object, so anything kept there is shared across aliases.
 */
package cameracontrol;

import android.content.Context;

// One camera known under an alias, with the manager and the registry it shares with the others.
public class CameraEntry {
    public final Context context;
    public final String alias;
    public final cameramanager.CameraManagerWrapper manager;
    public final registry.CameraRegistry registry;

    public CameraEntry(Context context, String alias, cameramanager.CameraManagerWrapper manager, registry.CameraRegistry registry) {
        this.context = context;
        this.alias = alias;
        this.manager = manager;
        this.registry = registry;
    }
}

/*
 * Holds the version name and module name strings for this ad module.
 */
package com.dradevan.ad.sigmob;

public class ModuleInfo {
    public static final String VERSION_NAME = "1.0.3";
    public static final String MODULE_NAME = "dradevan-ad-sigmob";
}

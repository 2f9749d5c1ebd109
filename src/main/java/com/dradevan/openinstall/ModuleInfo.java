/*
 * Holds the module's fixed name and version strings as public constants.
 */
package com.dradevan.openinstall;

public class ModuleInfo {
    /**
     * 模块名称
     */
    public static final String MODULE_NAME = "dradevan-openinstall";
    /**
     * 版本号
     */
    public static final String VERSION_NAME = "1.0.0";
}

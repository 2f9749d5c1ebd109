/*
 * Holds the module's fixed version and name strings as constants.
 */
package com.dradevan.report;

public class ModuleInfo {
    /**
     * 版本号
     */
    public static final String VERSION_NAME = "1.0.2";
    /**
     * 模块名
     */
    public static final String MODULE_NAME = "dradevan-report";
}

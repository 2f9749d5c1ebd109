/*
 * The two methods every plug-in implements so it can be given an id and started.
 */
package com.norrono.unitysdk.base;

/**
 * A plug-in that Unity creates with its no-argument constructor and then initializes.
 */
public interface IPlugin {
    void initialize();

    void setId(String id);
}

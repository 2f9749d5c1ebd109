// Stand-in for the install-attribution SDK (OpenInstall): its configuration, with only the builder the SDK uses.
package com.fm.openinstall;

public class Configuration {

    public static class Builder {
        public Configuration build() {
            return new Configuration();
        }
    }
}

// Stand-in for Helpshift's InstallConfig: install options (none are used here).
package com.helpshift;

public class InstallConfig {
    public static class Builder {
        public InstallConfig build() {
            return new InstallConfig();
        }
    }
}

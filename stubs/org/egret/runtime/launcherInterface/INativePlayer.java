/** Stand-in for the Egret runtime's native player interface (not served here): only the callback interface the app uses. */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}

// Stand-in for KubeJS's KubeRuntimeException: an error reported to the script.
package dev.latvian.mods.kubejs.error;

public class KubeRuntimeException extends RuntimeException {
    public KubeRuntimeException(String message) {
        super(message);
    }
}

/*
 * Supplies a fixed platform name, so every call to getCurrentTarget returns the same "neoforge"
 * string.
 */
package architectury_inject_RollyPAT_common_47fd34e6dd1b49dcaf538aaaa7c10937_11e3ec9232b107d2627192b43b10a1db1e4e05f5244f5364f7eedb0861402b16rollypat1211common131devjar;

/**
 * Reports the platform this build targets.
 */
public final class PlatformMethods {

    public static String getCurrentTarget() {
        return "neoforge";
    }
}

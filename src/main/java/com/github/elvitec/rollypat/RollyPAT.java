package com.github.elvitec.rollypat;

import architectury_inject_RollyPAT_common_47fd34e6dd1b49dcaf538aaaa7c10937_11e3ec9232b107d2627192b43b10a1db1e4e05f5244f5364f7eedb0861402b16rollypat1211common131devjar.PlatformMethods;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RollyPAT's common setup. Every patch is a mixin, so there is nothing to register here.
 */
public final class RollyPAT {
    private static final Logger LOGGER = LoggerFactory.getLogger("RollyPAT");

    private RollyPAT() {}

    public static void init() {
        // This only logs the target platform. All patching is done by mixins, so setup has no
        // other effect.
        LOGGER.info("RollyPAT is set up for {}.", PlatformMethods.getCurrentTarget());
    }
}

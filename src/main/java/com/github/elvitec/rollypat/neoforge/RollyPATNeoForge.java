/*
 * NeoForge entry point for the mod id "rollypat"; the loader constructs it, and construction runs
 * the shared initialization.
 */
package com.github.elvitec.rollypat.neoforge;

import com.github.elvitec.rollypat.RollyPAT;

import net.neoforged.fml.common.Mod;

@Mod("rollypat")
public final class RollyPATNeoForge {
    public RollyPATNeoForge() {

        // Run our common setup.
        RollyPAT.init();
    }
}

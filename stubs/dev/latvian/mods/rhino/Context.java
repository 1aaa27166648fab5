// Stand-in for KubeJS's Rhino Context: the script engine's context for one call.
package dev.latvian.mods.rhino;

public class Context {
}

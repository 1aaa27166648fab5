// Stand-in for KubeJS's ErrorStack: where script errors are traced.
package dev.latvian.mods.kubejs.util;

public class ErrorStack {
}

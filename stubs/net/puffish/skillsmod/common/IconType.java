// Stand-in for Puffish Skills' IconType, the class Druids' mixin looks for.
package net.puffish.skillsmod.common;

public enum IconType {
}

/*
 * Test helper for the mixin plugin's bytecode rewriting. cls and method build a ClassNode from
 * instruction lines. preApply installs a mod list and runs RollyPATMixinPlugin.preApply on the
 * node in place. code prints a method back as lines, so tests compare before and after as plain
 * strings.
 */
package com.github.elvitec.rollypat.neoforge.mixinplugin;

import com.github.elvitec.rollypat.example.LoadRollyPAT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.objectweb.asm.util.Printer;

/**
 * Writes target classes from lines such as {@code GETSTATIC owner/Name.field Ldesc;}, {@code IFEQ L0}
 * or {@code L0}, and reads methods back in the same form with packages left out.
 */
final class Asm {
    private Asm() {}

    static ClassNode cls(String name, MethodNode... methods) {
        ClassNode node = new ClassNode();
        node.name = name;
        node.methods.addAll(List.of(methods));
        return node;
    }

    static MethodNode method(String name, String desc, List<String> code) {
        MethodNode method = new MethodNode(Opcodes.ACC_STATIC, name, desc, null, null);
        Map<String, LabelNode> labels = new HashMap<>();
        for (String line : code) {
            String[] part = line.split(" ");
            // A line that is only a label places it; computeIfAbsent shares one LabelNode between
            // a jump written earlier and this placement, so "IFEQ L1" and a later "L1" refer to
            // the same node.
            if (part[0].matches("L\\d+")) {
                method.instructions.add(labels.computeIfAbsent(part[0], key -> new LabelNode()));
                continue;
            }
            // The opcode is the mnemonic's index in Printer.OPCODES; an unknown mnemonic gives -1.
            int opcode = List.of(Printer.OPCODES).indexOf(part[0]);
            AbstractInsnNode insn;
            if (part.length == 1) {
                insn = new InsnNode(opcode);
            } else if (part.length == 2) {
                // With one operand its form picks the node: a label name makes a jump, a number a
                // local-variable instruction, LDC a string constant, and anything else a type
                // instruction such as NEW or CHECKCAST.
                insn = part[1].matches("L\\d+") ? new JumpInsnNode(opcode, labels.computeIfAbsent(part[1], key -> new LabelNode()))
                        : part[1].matches("\\d+") ? new VarInsnNode(opcode, Integer.parseInt(part[1]))
                        : opcode == Opcodes.LDC ? new LdcInsnNode(part[1]) : new TypeInsnNode(opcode, part[1]);
            } else {
                // Three parts are "owner.member desc"; splitting at the last dot works because
                // internal owner names use slashes, and field opcodes GETSTATIC to PUTFIELD are
                // numbered below the invoke opcodes, so opcode <= PUTFIELD picks a field node.
                int dot = part[1].lastIndexOf('.');
                String owner = part[1].substring(0, dot);
                String member = part[1].substring(dot + 1);
                insn = opcode <= Opcodes.PUTFIELD ? new FieldInsnNode(opcode, owner, member, part[2])
                        : new MethodInsnNode(opcode, owner, member, part[2], opcode == Opcodes.INVOKEINTERFACE);
            }
            method.instructions.add(insn);
        }
        return method;
    }

    static MethodNode method(String name, String desc, String... code) {
        return method(name, desc, List.of(code));
    }

    /**
     * Runs the plugin's preApply as Mixin does, with the given mods installed.
     */
    static ClassNode preApply(String mixin, List<String> mods, ClassNode target) {
        LoadRollyPAT.installMods(mods);
        // The target's internal name becomes the dotted name Mixin passes, and the mixin is named
        // under RollyPAT's mixin package, e.g. "gtceu.GTKubeJSPluginMixin".
        new RollyPATMixinPlugin().preApply(target.name.replace('/', '.'), target,
                "com.github.elvitec.rollypat.neoforge.mixin." + mixin, null);
        return target;
    }

    static List<String> code(ClassNode node, String methodName) {
        MethodNode method = node.methods.stream().filter(m -> m.name.equals(methodName)).findFirst().orElseThrow();
        // A first pass numbers labels in order of appearance, so a jump to a later label prints
        // the same number as that label's own line.
        Map<LabelNode, Integer> labels = new HashMap<>();
        for (AbstractInsnNode insn : method.instructions) {
            if (insn instanceof LabelNode label) {
                labels.put(label, labels.size());
            }
        }
        List<String> code = new ArrayList<>();
        for (AbstractInsnNode insn : method.instructions) {
            // Labels have opcode -1, so they get an empty mnemonic here and their text from the
            // LabelNode case.
            String op = insn.getOpcode() < 0 ? "" : Printer.OPCODES[insn.getOpcode()];
            code.add(switch (insn) {
                case LabelNode label -> "L" + labels.get(label);
                case JumpInsnNode jump -> op + " L" + labels.get(jump.label);
                case FieldInsnNode field -> op + " " + simple(field.owner) + "." + field.name + " " + simple(field.desc);
                // Method descriptors follow the name with no space, unlike field lines, which keep
                // a space before the descriptor.
                case MethodInsnNode call -> op + " " + simple(call.owner) + "." + call.name + simple(call.desc);
                case TypeInsnNode type -> op + " " + simple(type.desc);
                case LdcInsnNode ldc -> op + " " + ldc.cst;
                case VarInsnNode variable -> op + " " + variable.var;
                default -> op;
            });
        }
        return code;
    }

    private static String simple(String name) {
        // Drops package prefixes at the start, after a leading L and after each L inside a
        // descriptor, e.g. "Ljava/lang/String;" becomes "LString;" and "(Ljava/lang/Object;)V"
        // becomes "(LObject;)V".
        return name.replaceAll("(^L?|L)([\\w$]+/)+", "$1");
    }
}

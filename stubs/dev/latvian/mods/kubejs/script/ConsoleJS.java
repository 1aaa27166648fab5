// Stand-in for KubeJS's ConsoleJS: the server scripts' log, which keeps its warnings.
package dev.latvian.mods.kubejs.script;

import java.util.ArrayList;
import java.util.List;

public class ConsoleJS {
    public static final ConsoleJS SERVER = new ConsoleJS();

    public final List<String> warnings = new ArrayList<>();

    public void warn(String message) {
        warnings.add(message);
    }
}

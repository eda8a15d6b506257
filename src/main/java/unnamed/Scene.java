package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A loaded script: its commands with their operands, its variables, and the run state that
 * ScriptEngine steps through.
 */
public final class Scene {
    public boolean running;
    public boolean mainScene;
    public boolean looping;
    public boolean paused;
    public int commandCount;
    // Position of the command being executed.
    public int index;
    /**
     * commands, operands and strings are indexed by command position, so index must stay below
     * commandCount.
     */
    public short[] commands;
    public int[][] operands;
    public String[][] strings;
    public Hashtable counters = new Hashtable();
    // Variables from the file and those popped by command 62; cleared when the scene stops.
    public Vector locals = new Vector();
    // Variables declared by commands 60 and 62.
    public Vector declaredVariables = new Vector();
    // The unit the scene was loaded for. Its waiting flag and until time hold command 13's wait;
    // a scene without a unit does not wait.
    public Walker owner;

    public Scene(Walker walker) {
        owner = walker;
    }

    /**
     * A cached scene is started again from its first command.
     */
    public final void init() {
        reset();
    }

    public final void reset() {
        // Only the position is reset; running, paused, locals and counters keep their values.
        index = 0;
    }

    public final String stringAt(int i) {
        // Reads the current command's operands, so index decides which command answers.
        return strings[index][i];
    }

    public final int operand(int i) {
        return operands[index][i];
    }

    /**
     * Looks in this scene's own variables only; globals are not searched.
     */
    public final Variable lookupVar(String name) {
        return Finder.findLocal(this, name);
    }

    /**
     * Lets the scene go on while a dialogue is drawn or a building is shown.
     */
    public final void pause() {
        paused = true;
    }
}

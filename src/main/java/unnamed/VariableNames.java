package unnamed;

/**
 * Names of the script globals that exist from the start, each registered with the value 0.
 */
public final class VariableNames {
    /**
     * Same names, in the same order, as the keys of Variable, where money and exp are bound.
     */
    public static String[] names = {"curMapNo", "money", "lv", "exp"};
}

package unnamed;

/**
 * Operand counts of the script commands 0..71: how many strings and ints each one has in a .sc
 * file. -1 means the count is stored in the file as an int before the operands.
 */
public interface CommandTable {
    /**
     * Indexed by command number. Both arrays need one entry per command, so a new command must be
     * added to both.
     */
    int[] stringCounts = {
        1, 1, 1, 1, -1, 0, 0, 0, 0, 1,      // 0-9
        0, 0, 0, 0, 0, -1, 0, 0, 0, 0,      // 10-19
        0, 0, 0, 0, 1, 0, 0, 1, 0, 0,       // 20-29
        1, 0, 0, 0, 0, 1, 0, 0, 0, 0,       // 30-39
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,       // 40-49
        0, 0, 0, 0, 0, 0, 0, 0, 0, 1,       // 50-59
        1, 1, 1, 0, 0, 1, 0, 1, 0, 0,       // 60-69
        0, -1                               // 70-71
    };
    /**
     * Commands marked -1 here, such as 37, read their int count first.
     */
    int[] intCounts = {
        1, 2, 2, 2, 0, 3, 3, 2, 3, 2,       // 0-9
        0, 0, 0, 1, 1, 0, 0, 0, 0, 0,       // 10-19
        1, 1, 0, 0, 8, 0, 0, 2, 2, 0,       // 20-29
        2, 1, 1, 0, 1, 0, 0, -1, 0, 3,      // 30-39
        0, 0, 2, 1, 2, 0, 3, 1, 1, 1,       // 40-49
        3, 0, 0, 0, 0, 0, 0, 0, 1, 5,       // 50-59
        1, 0, 0, 0, 0, 1, 0, 0, 2, 0,       // 60-69
        0, 1                                // 70-71
    };
}

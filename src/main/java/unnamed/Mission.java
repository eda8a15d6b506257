package unnamed;

/**
 * A mission from /Mission.bin. status is 0 new, 1 taken, 2 done, 3 abandoned.
 */
public final class Mission {
    /** Key that scripts use to find the mission */
    public String name;
    /** Shown in the task line and the notices */
    public String title;
    /**
     * Starts at 0 (new); the constructor does not set it.
     */
    public int status;
    /** Non-zero shows a notice when the status changes */
    public int notify;
    /** Picks the random-encounter enemy range while the mission is taken */
    public int level;
    /**
     * scene and updater start null, as the constructor sets neither.
     */
    public SceneData scene;
    public AttributeUpdater updater;

    public Mission(int level, int notify, String name, String title) {
        this.level = level;
        this.notify = notify;
        this.name = name;
        this.title = title;
    }
}

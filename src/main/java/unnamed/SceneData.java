/*
 * Holds a scene's Bonus array and ObjectType array, with no behaviour of its own.
 */
package unnamed;

public final class SceneData {
    public Bonus[] sprites;
    public ObjectType[] events;
}

package unnamed;

/**
 * Created by Actor and not kept; it holds nothing.
 */
public final class Spawner {
}

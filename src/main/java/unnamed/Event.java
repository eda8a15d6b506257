package unnamed;

/**
 * Placeholder for one mission event entry; the mission loader keeps no data in it.
 */
public final class Event {
}

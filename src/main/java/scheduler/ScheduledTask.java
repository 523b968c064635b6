package scheduler;

/**
 * One item a list may build ahead of time: the view holder it is for (owner, null when none),
 * whether it is needed now (urgent), how fast the list moves towards it (priority) and how far away
 * it is (distance).
 */
public final class ScheduledTask {
    public Object owner;
    public boolean urgent;
    public int priority;
    public int distance;
}

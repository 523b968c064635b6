package collections;

/** An iterator over a LinkedEntryMap, told of each node removed while it is live. */
public interface ModificationListener {
    void onNodeRemoved(Node node);
}

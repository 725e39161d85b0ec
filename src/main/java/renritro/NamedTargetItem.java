/*
 * Adds the second party to a share event, such as a recipient or grantee, so that subclass
 * messages can name them.
 */
package renritro;

/**
 * Base class for share items that requires an actor and a target
 */
public abstract class NamedTargetItem extends ShareItem {

    /**
     * Subclasses put the recipient's id and name here; SharedItem compares actorId with the
     * current account.
     */
    protected final String actorId;
    protected final String actorName;

    public NamedTargetItem(final long itemId, final String ownerId,
                           final String ownerDisplayName,
                           final String name, final String path,
                           final String actorId, final String actorName,
                           final boolean remote) {
        super(itemId, ownerId, ownerDisplayName, name, path, remote);
        this.actorId = actorId;
        this.actorName = actorName;
    }
}

/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity;

/** The row type of an entry or subentry. */
public class EntryType extends EntityType {

    public EntryType(String name) {
        super(name);
    }
}

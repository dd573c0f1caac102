/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.orm;

import standin.Store;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return Store.newId();
    }
}

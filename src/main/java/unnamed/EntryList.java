/*
 * Extends EntityStats with an entries Vector, made in the constructor when still null.
 */
package unnamed;

import java.util.Vector;

public final class EntryList extends EntityStats
{
	Vector entries;

    public EntryList()
    {
        if (this.entries == null)
            this.entries = new Vector();
    }	
}

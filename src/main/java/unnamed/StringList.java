/*
 * Copies each name into a new array of the same length, so later writes to the caller's array
 * don't change items.
 */
package unnamed;

final class StringList {
    String[] items;


    public StringList(BattleScreen parent,
                                 String[] names) {
        this.items = new String[names.length];
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = names[i];
        }
    }
}

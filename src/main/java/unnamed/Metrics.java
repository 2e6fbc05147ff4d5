/*
 * Read-only trio of values: a count, an index and a limit.
 */
package unnamed;

public interface Metrics {
    int getCount();

    int getIndex();

    int getLimit();
}

package unnamed;

// the Metrics of one fixed item key: the item reward (code 2000) of a battle result
final class ConstantCounter implements Metrics {
    private int count;

    public ConstantCounter(TextScroller owner, int count) {
        this.count = count;
    }

    public final int getCount() {
        return this.count;
    }

    public final int getIndex() {
        return 0;
    }

    public final int getLimit() {
        return 0;
    }
}

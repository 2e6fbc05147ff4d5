package unnamed;

public final class ActionState {
    int x;
    int y;
    int counter;
    int limit;
    int maxLevel;
    boolean active;
    int speed;

    byte state = 0 /* 0: pending 1: triggered */;

    // Only x, y and speed are taken from the arguments; the remaining values use fixed defaults.
    public ActionState(int x, int y, int speed, int counter, int limit, int maxLevel) {
        this.x = x;
        this.y = y;
        this.counter = 0;
        this.speed = speed;
        this.limit = 50;
        // With counter fixed at 0 and limit at 50, this branch never runs at construction, so
        // state stays 0.
        if (this.counter > this.limit) {
            this.state = 1;
        }
        this.maxLevel = 3;
        this.active = true;
    }

}

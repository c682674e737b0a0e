package unnamed;

/**
 * Periodic timer driven by the elapsed time of each frame: update returns true each time a whole
 * duration has passed while it runs. A new timer runs.
 */
public final class Timer {
    private long duration;
    private long elapsed;
    /**
     * A new timer counts from the moment it is made.
     */
    private boolean running = true;

    public Timer(long duration) {
        this.duration = duration;
    }

    /** Adds the elapsed milliseconds; true when the duration is reached, which starts a new period. */
    public final boolean update(long delta) {
        if (!running) {
            return false;
        }
        elapsed += delta;
        if (elapsed < duration) {
            return false;
        }
        // Time past the duration is dropped. For example, with a 1500 ms duration and a total of
        // 1530, the next period starts from 0, not 30. A very large delta still gives only one
        // true.
        elapsed = 0;
        return true;
    }

    /** Runs on from where it stood. */
    public final void start() {
        // elapsed is kept, so the period goes on from where it stopped.
        running = true;
    }

    public final void stop() {
        running = false;
    }

    /** Runs a new period from zero. */
    public final void restart() {
        elapsed = 0;
        running = true;
    }

    /** Back to zero, stopped. */
    public final void reset() {
        elapsed = 0;
        running = false;
    }

    public final boolean isRunning() {
        return running;
    }

    public final long getDuration() {
        return duration;
    }

    /** A new duration starts a new period. */
    public final void setDelay(long duration) {
        this.duration = duration;
        // Whether the timer runs is unchanged.
        elapsed = 0;
    }
}

package state;

import app.model.Condition;

/**
 * Holds a level number and a target condition.
 *
 * <p>It has no side effects beyond its own fields.</p>
 */
final class StateHolder {

    private int level = 0;
    private Condition target = null;

    /** Returns the current level. */
    public final int getLevel() {
        return level;
    }

    /** Sets the level. */
    public final void setLevel(final int l) {
        level = l;
    }

    /** Returns the target condition, or {@code null} if not set. */
    public final Condition getTarget() {
        return target;
    }

    /** Sets the target condition. */
    public final void setTarget(final Condition t) {
        target = t;
    }
}

/*
 * Immutable set of three flags describing how values made of several words are laid out. equals
 * and hashCode use all three flags. countUnits uses bigValued to decide how many units a run of
 * words forms.
 */
package uk.co.norrotec.modbus;

public final class WordOrder implements Cloneable
{
    private final boolean lowFirst;
    private final boolean bigValued;
    private final boolean checked;

    public WordOrder(boolean lowFirst, boolean bigValued, boolean checked)
    {
        this.lowFirst = lowFirst;
        this.bigValued = bigValued;
        this.checked = checked;
    }

    public WordOrder()
    {
        this(false, false, false);
    }

    public final boolean getLowFirst()
    {
        return lowFirst;
    }

    public final boolean getBigValued()
    {
        return bigValued;
    }

    public final boolean getChecked()
    {
        return checked;
    }

    /**
     * For example, with bigValued set, 5 words give (5+1)/2 = 3 units. With 2 or fewer words, or
     * with bigValued clear, the result is 1.
     */
    public final int countUnits(int wordCount)
    {
        if (wordCount > 2 && bigValued)
        {
            // Round fractional to next
            return (wordCount + 1) / 2;
        }
        return 1;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (!(obj instanceof WordOrder))
        {
            return false;
        }

        WordOrder other = (WordOrder)obj;

        return lowFirst == other.lowFirst && bigValued == other.bigValued && checked == other.checked;
    }

    @Override
    public final int hashCode()
    {
        // Each flag has its own weight, so the eight combinations hash to distinct values 0-7,
        // which agrees with equals.
        return (lowFirst ? 4 : 0) + (bigValued ? 2 : 0) + (checked ? 1 : 0);
    }

    @Override
    public final String toString()
    {
        return "[" + "BigValueFlags " + lowFirst + " " + bigValued + " " + checked + "]";
    }
}

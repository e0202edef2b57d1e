/*
 * Immutable set of three flags describing how values made of several words are laid out. equals
 * and hashCode use all three flags. countUnits uses wordRegs to decide how many units a run of
 * bytes forms.
 */
package uk.co.norrotec.modbus;

public final class WordOrder implements Cloneable
{
    private final boolean lowFirst;
    private final boolean wordRegs;
    private final boolean wordCount;

    public WordOrder(boolean lowFirst, boolean wordRegs, boolean wordCount)
    {
        this.lowFirst = lowFirst;
        this.wordRegs = wordRegs;
        this.wordCount = wordCount;
    }

    public WordOrder()
    {
        this(false, false, false);
    }

    public final boolean getLowFirst()
    {
        return lowFirst;
    }

    public final boolean getWordRegs()
    {
        return wordRegs;
    }

    public final boolean getWordCount()
    {
        return wordCount;
    }

    /**
     * For example, with wordRegs set, 5 bytes give (5+1)/2 = 3 units. With 2 or fewer bytes, or
     * with wordRegs clear, the result is 1.
     */
    public final int countUnits(int size)
    {
        if (size > 2 && wordRegs)
        {
            // Round fractional to next
            return (size + 1) / 2;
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

        return lowFirst == other.lowFirst && wordRegs == other.wordRegs && wordCount == other.wordCount;
    }

    @Override
    public final int hashCode()
    {
        // Each flag has its own weight, so the eight combinations hash to distinct values 0-7,
        // which agrees with equals.
        return (lowFirst ? 4 : 0) + (wordRegs ? 2 : 0) + (wordCount ? 1 : 0);
    }

    @Override
    public final String toString()
    {
        return "[" + "BigValueFlags " + lowFirst + " " + wordRegs + " " + wordCount + "]";
    }
}

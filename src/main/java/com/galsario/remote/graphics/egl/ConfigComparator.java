/*
 * Orders ConfigInfo objects by chaining preference comparators. A positive result means the left
 * config is preferred.
 */
package com.galsario.remote.graphics.egl;

import java.util.Comparator;

public class ConfigComparator implements Comparator<ConfigInfo> {
    private final Comparator<ConfigInfo>[] mComparators;

    public ConfigComparator(Comparator<ConfigInfo>... comparators) {
        mComparators = comparators;
    }

    @Override
    public int compare(ConfigInfo lhs, ConfigInfo rhs) {
        int ret = 0;
        // The comparators are tried in order, and the first non-zero result decides; with none, or
        // when all tie, the result is 0.
        for (Comparator<ConfigInfo> compare : mComparators) {
            ret = compare.compare(lhs, rhs);
            if (ret != 0)
                break;

        }
        return ret;
    }

    /**
     * Prefers configs whose attribute has more of the masked bits set.
     */
    public static class PreferBitValue implements Comparator<ConfigInfo> {
        private final int mKey;
        private final int mValue;


        public PreferBitValue(int key, int value) {
            mKey = key;
            mValue = value;
        }

        @Override
        public int compare(ConfigInfo lhs, ConfigInfo rhs) {
            Integer l = lhs.getAttrib(mKey);
            Integer r = rhs.getAttrib(mKey);

            if (l == r)
                return 0;

            // Example: with a mask of 4, lhs 5 gives 4 and rhs 2 gives 0, so the result is 4 and
            // lhs is preferred.
            return (l & mValue) - (r & mValue);
        }
    }

    /**
     * Ranks a config above another when its attribute equals mValue exactly.
     */
    public static class PreferIntegerValue implements Comparator<ConfigInfo> {
        private final int mKey;
        private final int mValue;

        public PreferIntegerValue(int key, int value) {
            mKey = key;
            mValue = value;
        }

        @Override
        public int compare(ConfigInfo lhs, ConfigInfo rhs) {
            Integer l = lhs.getAttrib(mKey);
            Integer r = rhs.getAttrib(mKey);

            if (l == r || (l != null && l.equals(r)))
                return 0;
            else if (l == mValue)
                return 1;
            else if (r == mValue)
                return -1;

            // Neither value matches, so the two are treated as equal and the next comparator
            // decides.
            return 0;
        }
    }
}

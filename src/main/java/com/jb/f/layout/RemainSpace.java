/*
 * A rectangular free region of the page that later content may flow into. The static helpers treat
 * a List of regions as a stack whose last element is the current region. Regions are used up by
 * moving their top down. The helpers pop regions from the end until one is large enough, and
 * return null once the list runs out. removeSpace also clears floatArea on the run that created
 * the region.
 */
package com.jb.f.layout;

import android.graphics.RectF;

import java.util.List;

public class RemainSpace {
    public TextRun owner;
    public RectF bounds;
    public int type;

    public RemainSpace(TextRun aOwner, int aType, float aL, float aT, float aR, float aB) {
        this.owner = aOwner;
        this.bounds = new RectF(aL, aT, aR, aB);
        this.type = aType;
    }

    /**
     * 更改剩余空间的顶部位置
     */
    public void advanceTop(float aPH) {
        // A type-1 region is used up entirely by any advance, since its height drops to 0. Other
        // types move their top down by the amount given.
        if (this.type == 1) {
            this.bounds.top = this.bounds.bottom;
        } else {
            this.bounds.top += aPH;
        }
    }

    /**
     * 是否包含一个指定高度的区域
     */
    public boolean hasHeightAtLeast(float aHeight) {
        // Inclusive: equal heights count as enough.
        return this.bounds.height() >= aHeight;
    };

    /**
     * 是否能容纳一个这样的区域
     */
    public boolean fits(float aHeight, float aWidth) {
        return this.bounds.height() >= aHeight && this.bounds.width() >= aWidth;
    };

    /**
     * 是否已经容纳不下内容了
     */
    public boolean isExhausted() {
        return this.bounds.height() <= 0 || this.bounds.width() <= 0;
    }

    @Override
    public String toString() {
        String str = "remainSpace:type(" + this.type + "), " + this.bounds.toString();
        str += '\n';
        return str;
    }

    public static RemainSpace last(List<RemainSpace> list) {
        if (list == null || list.size() == 0)
            return null;
        return list.get(list.size() - 1);
    }

    /**
     * Regions popped here are removed from the list for good.
     */
    public static RemainSpace findFittingHeight(List<RemainSpace> list, float aHeight) {
        RemainSpace space = last(list);
        boolean found = false;
        while (space != null && !found) {
            if (!space.hasHeightAtLeast(aHeight)) {
                removeSpace(list, space);
                space = last(list);
            } else {
                found = true;
            }
        }
        return found ? space : null;
    }

    public static RemainSpace findSpan(List<RemainSpace> list, float aLeft, float aRight, float aMinWidth,
            float aLineHeight, boolean aFirstContentLine) {
        // With no horizontal limits, the choice depends on height alone.
        if (aLeft == -1 && aRight == -1) {
            return findByHeight(list, aMinWidth, aLineHeight, aFirstContentLine);
        }
        boolean found = false;
        RemainSpace space = findFittingHeight(list, aLineHeight);
        while (space != null && !found) {
            float sLeft = space.bounds.left;
            float sRight = space.bounds.right;
            float left = aLeft == -1 ? sLeft : aLeft;
            float right = aRight == -1 ? sRight : aRight;
            // The span must overlap the region. Each -1 edge takes the region's own edge.
            if (!(right <= sLeft || left >= sRight)) {
                // The region is narrowed in place to the overlap. For example, a region 0..300 and
                // a span 40..-1 leave the region at 40..300.
                if (left > sLeft)
                    space.bounds.left = left;
                if (right < sRight)
                    space.bounds.right = right;
                found = true;
            } else {
                removeSpace(list, space);
                space = findFittingHeight(list, aLineHeight);
            }
        }
        return found ? space : null;
    }

    /**
     * 根据高度获取到一个空间
     * 
     * @param aFirstContentLine
     *            是否是该文本的第一行
     */
    public static RemainSpace findByHeight(List<RemainSpace> list, float minWidth, float aLineHeight,
            boolean aFirstContentLine) {
        RemainSpace space = last(list);
        boolean found = false;
        while (space != null && !found) {
            float height = space.bounds.height();
            float width = space.bounds.width();
            // The first line of a run, a region of no height, a region taller than a line or a
            // narrow region is kept only if it fits one line. Otherwise it is popped.
            if (aFirstContentLine || height <= 0 || height > aLineHeight || width < minWidth) {
                if (!space.fits(aLineHeight, minWidth)) {
                    removeSpace(list, space);
                    space = last(list);
                    continue;
                }
            } else {
                float minHeight = height;
                if (height == aLineHeight) {
                    minHeight = aLineHeight;
                } else {
                    minHeight = aLineHeight - height;
                }
                // The other regions' tops move down by the same amount.
                consume(list, space, 0, 0, 0, minHeight);
            }
            found = true;
        }

        return found ? space : null;
    }

    public static RemainSpace findFit(List<RemainSpace> list, float minWidth, float minHeight) {
        RemainSpace space = last(list);
        boolean found = false;
        while (space != null && !found) {
            if (!space.fits(minHeight, minWidth)) {
                removeSpace(list, space);
                space = last(list);
            } else {
                found = true;
            }
        }

        return found ? space : null;
    };

    public static void removeSpace(List<RemainSpace> list, RemainSpace space) {
        // On an empty list the owner's floatArea is left as it is.
        if (list == null || list.size() == 0)
            return;
        if (space.owner != null) {
            space.owner.floatArea = null;
            space.owner = null;
        }
        list.remove(space);
    }

    public static float bottomOf(List<RemainSpace> list) {
        if (list == null || list.size() <= 0)
            return 0;
        // Reads the first region in the list, not the current last one.
        return list.get(0).bounds.bottom;
    }

    private void offset(float aDeltaL, float aDeltaT, float aDeltaR, float aDeltaB) {
        this.bounds.left += aDeltaL;
        this.bounds.top += aDeltaT;
        this.bounds.right += aDeltaR;
        this.bounds.bottom += aDeltaB;
    }

    /**
     * 偏移指定空间的边界，并推进列表中其余空间的顶部
     */
    public static void consume(List<RemainSpace> list, RemainSpace space, float aDeltaL, float aDeltaT, float aDeltaR,
            float aDeltaB) {
        space.offset(aDeltaL, aDeltaT, aDeltaR, aDeltaB);
        int count = list.size();
        // Every region except the last is advanced by aDeltaB, and type-1 regions there are used
        // up whatever the amount.
        for (int i = 0; i < count - 1; i++) {
            RemainSpace nextSpace = list.get(i);
            nextSpace.advanceTop(aDeltaB);
        }
    }

}

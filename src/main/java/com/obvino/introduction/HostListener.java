package com.obvino.introduction;

/**
 * The screen that hosts a BookIntroductionView: what the view asks of it and the clicks it counts
 * there.
 */
public abstract class HostListener {

    public int readClicks;

    public int addShelfClicks;

    public int buyClicks;

    /** The page number the screen was opened with (0 when none). */
    public abstract int getPpageNum();

    /** Loads the book's details again (the retry of a failed load). */
    public abstract void reloadBook(int bookId);

    public abstract void setTitleName(String name);
}

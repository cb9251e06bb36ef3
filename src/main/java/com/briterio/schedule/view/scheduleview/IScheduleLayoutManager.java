/*
 * Lets the timetable's host read how far the layout manager has scrolled its content.
 */
package com.briterio.schedule.view.scheduleview;

/**
 * A timetable's layout manager, which knows how far its content is scrolled: zero or negative
 * pixels from the window's start (Java, so Kotlin reads it as scrollX and scrollY).
 */
public interface IScheduleLayoutManager {
    int getScrollX();

    int getScrollY();
}

/*
 * Checks the countdown handler's arithmetic and how it ends, using plain JUnit with no Android
 * runtime. setUp swaps RxJava's computation scheduler for a TestScheduler, so time passes only
 * when run advances it. It also swaps the main-thread scheduler for a trampoline, so ticks are
 * delivered at once on the test thread. Each tick is recorded in ticks and each end is counted in
 * stops. tearDown resets both plugin hooks because they are static.
 */
package com.jalranix.android.course.courseintro;

import static org.junit.Assert.assertEquals;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CountdownRulesTest {
    private final TestScheduler scheduler = new TestScheduler();
    private final List<TimeCountdownEntity> ticks = new ArrayList<>();
    private int stops = 0;

    @Before
    public void setUp() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        RxAndroidPlugins.setInitMainThreadSchedulerHandler(c -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /**
     * Starts a countdown of millis and advances virtual time by whole seconds. The first tick
     * arrives at time zero already one second down, so advancing n seconds yields n + 1 ticks
     * unless the count reaches zero first.
     */
    private TimeCountdownHandler run(long millis, long seconds) {
        TimeCountdownHandler handler = new TimeCountdownHandler(millis);
        handler.countdown(new CountdownEvents() {
            @Override
            public void onCountdown(TimeCountdownEntity entity) {
                ticks.add(entity);
            }

            @Override
            public void onStop() {
                stops++;
            }
        });
        scheduler.advanceTimeBy(seconds, TimeUnit.SECONDS);
        return handler;
    }

    private static TimeCountdownEntity e(int second, int minute, int hour, int day) {
        return new TimeCountdownEntity(second, minute, hour, day);
    }

    @Test
    public void secondsBorrowFromMinutesHoursAndDays() {
        // 1 day and 1 second: the second tick borrows through minutes and hours from the day.
        run(86_400_000L + 1_000L, 1).stop();
        assertEquals(Arrays.asList(e(0, 0, 0, 1), e(59, 59, 23, 0)), ticks);
        ticks.clear();
        // 1 day 1 hour 1 minute 1 second: only a minute is borrowed.
        run(90_061_000L, 1).stop();
        assertEquals(Arrays.asList(e(0, 1, 1, 1), e(59, 0, 1, 1)), ticks);
        ticks.clear();
        // 1 hour: the hour is borrowed, days stay 0.
        run(3_600_000L, 0);
        assertEquals(Arrays.asList(e(59, 59, 0, 0)), ticks);
    }

    @Test
    public void countdownEndsOnceAndStopStopsTicking() {
        TimeCountdownHandler handler = run(3_000L, 10);
        // 3 s: two ticks (2 s, then 1 s left), then a single stop.
        assertEquals(Arrays.asList(e(2, 0, 0, 0), e(1, 0, 0, 0)), ticks);
        // Reaching zero at the third second calls onStop instead of producing a tick, and the
        // remaining seven seconds call neither.
        assertEquals(1, stops);
        handler.stop();

        ticks.clear();
        // One tick at time zero shows 59 s left; after stop, advancing 5 more seconds adds none,
        // so the list keeps its single entry.
        run(60_000L, 0).stop();
        scheduler.advanceTimeBy(5, TimeUnit.SECONDS);
        assertEquals(1, ticks.size());
    }
}

/*
 * Runs background work on one shared, bounded thread pool, posts Runnables to the main thread
 * through a Handler on the main looper, and builds separate scheduled executors for repeating
 * work. execute drops a task instead of queueing it once the pool's queue is full or the pool is
 * shut down.
 */
package com.pritarel.alphaeggprinter.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池工具类，对java线程池的封装实现
 */
public class ThreadUtils {

    /**
     * 主线程handler
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 类名
     */
    private static final String CLASS_NAME = ThreadUtils.class.getName();

    private static final int KEEP_ALIVE_SECONDS = 30;

    /**
     * cpu个数
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Gives between 2 and 4 core threads. With 8 CPUs, min(7, 4) = 4; with 2 CPUs, min(1, 4) = 1,
     * which is raised to 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    /**
     * With 8 CPUs the pool holds at most 17 threads. Threads above the core count start only when
     * the 128-slot queue is full.
     */
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(128);

    private static final ThreadPoolExecutor executor;

    static {
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, workQueue, new NamedThreadFactory());
        // Core threads also end after 30 idle seconds, so an idle pool can shrink to no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * 清空队列
     */
    public static void clearQueue(){
        final ThreadPoolExecutor executor = ThreadUtils.executor;
        if(executor != null && !executor.isShutdown()) {
            executor.getQueue().clear();
        }
    }

    public static void execute(Runnable task){
        ThreadPoolExecutor executor = ThreadUtils.executor;
        final int queueSize = executor.getQueue().size();
        // A full queue of 128 waiting tasks or a shut-down pool drops the task without running it
        // or throwing.
        if(queueSize == 128 || executor.isShutdown()){
            return;
        }
        ThreadUtils.executor.execute(task);
    }

    /**
     * 抛到主线程中运行
     */
    public static void postToMainThread(final Runnable runnable) {
        postToMainThreadDelayed(runnable, 0);
    }

    /**
     * 延迟抛到主线程中运行
     */
    public static void postToMainThreadDelayed(final Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * 定时调度方式的使用方式
     */
    public static ScheduledThreadPoolExecutor scheduleAtFixedRate(final Runnable runnable, final long delay, TimeUnit unit) {
        // Each call makes a new executor. delay is both the first delay and the period, so 5
        // seconds runs the task at 5, 10 and 15 seconds and onward until the caller shuts the
        // returned executor down.
        final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(CORE_POOL_SIZE);
        executor.setKeepAliveTime(KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
        executor.scheduleAtFixedRate(runnable, delay, delay, unit);
        return executor;
    }

    //自定义ThreadFactory
    public static class NamedThreadFactory implements ThreadFactory {
        /**
         * Because this field is static, the String constructor changes the prefix for every
         * factory, including the shared pool's, for threads made afterwards. Names look like
         * "CustomThreadFactory # 1" and are numbered per factory from 1.
         */
        public static String namePrefix = "CustomThreadFactory";
        private final AtomicInteger mThreadNum = new AtomicInteger(1);

        public NamedThreadFactory(){}

        //自定义ThreadFactory
        public NamedThreadFactory(String poolName) {
            namePrefix = poolName;
        }

        @Override
        public Thread newThread(final Runnable r) {
            return new Thread(r, namePrefix + " # " + mThreadNum.getAndIncrement());
        }
    }
}

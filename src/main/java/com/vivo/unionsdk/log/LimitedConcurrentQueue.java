/*
 * A bounded queue that never rejects an element: when it is full, offer drops the oldest element
 * and retries. With capacity 3 holding a, b and c, offering d leaves b, c and d.
 */
package com.vivo.unionsdk.log;

import com.vivo.unionsdk.utils.LOG;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 限制了容量的队列
 * 注意与BlockQueue的区别：后者在队列满的时候阻塞
 * 而该队列采取的是当前元素入队，最老元素出队
 */
public class LimitedConcurrentQueue<E> extends ConcurrentLinkedQueue<E> {

    private final int capacity;

    public LimitedConcurrentQueue(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean offer(E e) {
        try {
            // 缓策略，有可能出现 size 大于 capacity的情况
            if (size() < capacity) {
                return super.offer(e);
            } else {
                poll();
                return offer(e);
            }
        } catch (Throwable t) {
            LOG.d("LimitConcurrentLinked", "offer", t);
        }
        return false;
    }
}

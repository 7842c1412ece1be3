/*
 * Test interceptor in which every hook goes through record, which sleeps for delayMillis and then
 * appends a formatted line to a concurrent queue. The fields are volatile or concurrent because
 * hooks may run on server threads while the test thread reads and resets them.
 */
package cn.yj.aop;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;

/**
 * Records each call as "hook Class.method URI", after delayMillis, and the exception doAfterThrowing
 * was given.
 */
public class RecordingInterceptor implements Interceptor {

    final Queue<String> calls = new ConcurrentLinkedQueue<>();
    volatile Throwable thrown;
    volatile long delayMillis;

    private void record(String hook, JoinPoint joinPoint, HttpServletRequest request) {
        try {
            // With delayMillis at 0 this returns at once. If interrupted, the flag is restored and
            // the call is still recorded.
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // For example, the before hook on HelloController.hello for /hello adds "before
        // HelloController.hello /hello".
        calls.add(hook + " " + joinPoint.getTarget().getClass().getSimpleName() + "."
                + joinPoint.getSignature().getName() + " " + request.getRequestURI());
    }

    @Override
    public void before(JoinPoint joinPoint, HttpServletRequest request) {
        record("before", joinPoint, request);
    }

    @Override
    public void around(JoinPoint joinPoint, HttpServletRequest request) {
        record("around", joinPoint, request);
    }

    @Override
    public void after(JoinPoint joinPoint, HttpServletRequest request) {
        record("after", joinPoint, request);
    }

    @Override
    public void afterReturning(JoinPoint joinPoint, HttpServletRequest request) {
        record("afterReturning", joinPoint, request);
    }

    @Override
    public void doAfterThrowing(JoinPoint joinPoint, Throwable e, HttpServletRequest request) {
        // The exact Throwable is kept so tests can compare it by identity with the one the
        // controller threw.
        thrown = e;
        record("doAfterThrowing", joinPoint, request);
    }
}

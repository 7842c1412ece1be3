/*
 * Writes log lines for each advice event that SysAspect forwards to it. LogPrintImportSelector
 * brings it in as a bean when printLog is true. Because SysAspect runs handlers on its thread
 * pool, the {} placeholder in each line shows a pool thread's name, not the request thread's.
 */
package cn.yj.aop;

import java.time.LocalDateTime;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;

/**
 * 默认的 实现
 */

@Order(-1)
public class DefaultInterceptor extends Rules implements Interceptor {
    /**
     * Entries are logged under SysAspect's logger name, not this class's.
     */
    private final static Logger LOGGER = LoggerFactory.getLogger(SysAspect.class);

    public DefaultInterceptor() {
    }

    @Override
    public void before(JoinPoint joinPoint, HttpServletRequest request) {
        // The timestamp is taken when the pool task runs, which can be later than the advice call.
        LOGGER.info("########  {}  请求开始 " + LocalDateTime.now() + "   ###############", Thread.currentThread().getName());
        LOGGER.info("########  {}  URL " + request.getRequestURI(), Thread.currentThread().getName());
        String className = joinPoint.getTarget().getClass().getName();
        String methodName = joinPoint.getSignature().getName();
        LOGGER.info("########  {}  请求的方法--> " + className + "/" + methodName + "()/", Thread.currentThread().getName());
    }

    @Override
    public void after(JoinPoint joinPoint, HttpServletRequest request) {
    }

    @Override
    public void doAfterThrowing(JoinPoint joinPoint, Throwable e, HttpServletRequest request) {
        LOGGER.error("######## 异常了");
    }

    @Override
    public void afterReturning(JoinPoint joinPoint, HttpServletRequest request) {
        LOGGER.info("######## 结束了");
    }

    @Override
    public void around(JoinPoint joinPoint, HttpServletRequest request) {
        System.out.println();
        LOGGER.info("######## around");
    }
}

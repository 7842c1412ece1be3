package cn.yj.aop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 切面 全局实现 打印日志和 等异常等 处理
 */
@Aspect
final class SysAspect extends Rules {

    private List<Interceptor> interceptors;
    //重点
    private ExecutorService executorService;
    /**
     * The tasks this thread's current call has handed to the pool; around waits for them.
     */
    private final ThreadLocal<List<Future<?>>> tasks = ThreadLocal.withInitial(ArrayList::new);

    public SysAspect(List<Interceptor> interceptors) {
        // After this, interceptors is never null; a null argument becomes an empty list.
        this.interceptors = interceptors == null ? Collections.emptyList() : interceptors;
        // There is one thread per interceptor, with at least 1, because newFixedThreadPool rejects
        // zero.
        executorService = Executors.newFixedThreadPool(this.interceptors.size() == 0 ? 1 : this.interceptors.size());
    }

    /**
     * Spring calls this when the context closes, so the pool's threads end.
     */
    public void shutdown() {
        executorService.shutdown();
    }


    /**
     * 获取 请求对象
     */
    private HttpServletRequest getRequest() {
        // Outside a bound request the attributes are null, and getRequest then throws
        // NullPointerException.
        return ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
    }

    /**
     * 切点方法定义
     */
    @Pointcut("@within(org.springframework.web.bind.annotation.RestController)" +
            "|| @within(org.springframework.stereotype.Controller)")
    public void controllerAspect() {
    }

    /**
     * 切入点执行前的拦截处理
     *
     * @param joinPoint 切面
     */
    @Before(value = "controllerAspect()")
    public void before(JoinPoint joinPoint) {
        // The request is resolved here because RequestContextHolder is thread-bound and pool
        // threads would not see it.
        HttpServletRequest request = getRequest();
        interceptors.forEach(handler -> {
            // Handlers run asynchronously, so their order across hooks is not guaranteed and their
            // exceptions never reach the controller call.
            if (this.isInTargetPackage(joinPoint))
                tasks.get().add(executorService.submit(() -> handler.before(joinPoint, request)));
        });
    }

    /**
     * 切面 过滤
     *
     * @param joinPoint 切面
     */
    private boolean isInTargetPackage(JoinPoint joinPoint) {
        // The package itself and its subpackages match, "cn.yjx.web" does not match "cn.yj". A null
        // package makes startsWith throw NullPointerException.
        String targetClassPackage = this.getTargetClassPackage(joinPoint);
        return targetClassPackage.equals(this.getPackages()) || targetClassPackage.startsWith(this.getPackages() + ".");
    }

    /**
     * 获取 目标 类 包路径
     *
     * @param point 切面
     */
    private String getTargetClassPackage(JoinPoint point) {
        // "cn.yj.web.UserController" gives "cn.yj.web"; a class in the default package has no dot
        // and gives "".
        String className = point.getTarget().getClass().getName();
        if (className.indexOf(".") > 0) {
            return className.substring(0, className.lastIndexOf("."));
        }
        return "";
    }


    /**
     * 切入点执行后调用的方法
     *
     * @param joinPoint 切面
     */
    @After(value = "controllerAspect()")
    public void after(JoinPoint joinPoint) {
        HttpServletRequest request = getRequest();
        interceptors.forEach(handler -> {
            if (this.isInTargetPackage(joinPoint))
                tasks.get().add(executorService.submit(() -> handler.after(joinPoint, request)));
        });
    }

    /**
     * 切入点成功执行后调用的方法
     *
     * @param joinPoint
     */
    @AfterReturning("controllerAspect()")
    public void afterReturning(JoinPoint joinPoint) {
        HttpServletRequest request = getRequest();
        interceptors.forEach(handler -> {
            if (this.isInTargetPackage(joinPoint))
                tasks.get().add(executorService.submit(() -> handler.afterReturning(joinPoint, request)));
        });
    }

    /**
     * 在切入点发生异常时执行的代码
     *
     * @param joinPoint
     * @param e
     */
    @AfterThrowing(pointcut = "controllerAspect()", throwing = "e")
    public void doAfterThrowing(JoinPoint joinPoint, Throwable e) {
        // The thrown exception is handed unchanged to each handler.
        HttpServletRequest request = getRequest();
        interceptors.forEach(handler -> {
            if (this.isInTargetPackage(joinPoint))
                tasks.get().add(executorService.submit(() -> handler.doAfterThrowing(joinPoint, e, request)));
        });
    }

    /**
     * 包围切入点，不过如果参数设置为JoinPoint,结果是不会处理该切点
     * 所以项目中使用的joinPoint全是ProceedingJoinPoint对象
     *
     * @param joinPoint
     * @return
     * @throws Throwable
     */
    @Around(value = "controllerAspect()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        HttpServletRequest request = getRequest();
        interceptors.forEach(handler -> {
            if (this.isInTargetPackage(joinPoint))
                tasks.get().add(executorService.submit(() -> handler.around(joinPoint, request)));
        });
        // The controller proceeds without waiting, so a handler's around may run before, during or
        // after it. The call returns only once this call's handlers are done, because the container
        // recycles the request after that.
        try {
            return joinPoint.proceed();
        } finally {
            for (Future<?> task : tasks.get()) {
                try {
                    task.get();
                } catch (ExecutionException e) {
                    e.getCause().printStackTrace();
                }
            }
            tasks.remove();
        }
    }
}

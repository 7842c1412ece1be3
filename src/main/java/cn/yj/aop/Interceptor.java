/*
 * Callback contract for SysAspect: each method matches one advice kind and gets the join point and
 * the current request. Every default does nothing, so implementations override only what they
 * need.
 */
package cn.yj.aop;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;

public interface Interceptor {
    default void   before(JoinPoint joinPoint, HttpServletRequest request){

    }
    default void   after(JoinPoint joinPoint, HttpServletRequest request){

    }
    default void   doAfterThrowing(JoinPoint joinPoint, Throwable e,HttpServletRequest request){

    }
    default void   afterReturning(JoinPoint joinPoint,HttpServletRequest request){

    }
    default void   around(JoinPoint joinPoint,HttpServletRequest request){

    }
}

/*
 * Marks a configuration class to switch on controller logging; its @Import makes Spring call
 * LogPrintImportSelector, which reads both attributes.
 */
package cn.yj.aop;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(value = LogPrintImportSelector.class)
public @interface EnableAopLog {

    /**
     * 需要扫描的 路径
     */
    String targetPackage();

    /**
     * 是否 需要使用默认的 打印日志
     * 我们可以自己 实现接口 接口, 当然控制权 肯定在自己手里
     */
    boolean printLog() default true;
}

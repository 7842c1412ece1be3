/*
 * Keeps the target package in a static field, so the selector's write is seen by SysAspect's
 * reads.
 */
package cn.yj.aop;

/**
 * 规则
 */
abstract class Rules {
    /**
     *  需要 打印日志的包名
     */
    private static String packages;

    protected String getPackages() {
        return packages;
    }

    protected Rules setPackages(String packages) {
        Rules.packages = packages;
        return this;
    }
}

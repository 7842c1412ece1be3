/*
 * Runs when a class carries @EnableAopLog: it reads the annotation's attributes, stores
 * targetPackage in the static field of Rules that SysAspect later checks, and returns the
 * configuration classes Spring should import.
 */
package cn.yj.aop;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.ImportSelector;
import org.springframework.core.type.AnnotationMetadata;

public class LogPrintImportSelector extends Rules implements ImportSelector {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogPrintImportSelector.class);

    @Override
    public String[] selectImports(AnnotationMetadata annotationMetadata) {
        LOGGER.info("### enable SysAspect print log");
        // If the annotation is absent these defaults stay, so the package is set to null and
        // DefaultInterceptor is imported.
        String targetPackage = null;
        boolean printLog = true;
        for (String type : annotationMetadata.getAnnotationTypes()) {
            if (type.equals(EnableAopLog.class.getName())) {
                Map<String, Object> annotationAttributes = annotationMetadata.getAnnotationAttributes(EnableAopLog.class.getName());
                targetPackage = (String) annotationAttributes.get("targetPackage");
                printLog = (boolean) annotationAttributes.get("printLog");
            }
        }
        setPackages(targetPackage);
        String[] imports = new String[]{
                GlobConfig.class.getName()
        };
        // Example: printLog=false yields only GlobConfig, so SysAspect gets just the application's
        // own Interceptor beans.
        if (printLog) {
            imports = new String[]{
                    GlobConfig.class.getName(),
                    DefaultInterceptor.class.getName()
            };
        }
        return imports;
    }
}

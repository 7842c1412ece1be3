/*
 * Registers SysAspect and turns on the auto-proxying that applies its advice.
 */
package cn.yj.aop;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

@Configuration
@EnableAspectJAutoProxy
public class GlobConfig {

    @Bean
    public SysAspect sysAspect(List<Interceptor> interceptors) {
        return new SysAspect(interceptors);
    }

}

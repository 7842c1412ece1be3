/*
 * Repeats the AopLogTest setup with printLog = false. It checks that no DefaultInterceptor bean
 * exists, that RecordingInterceptor still gets before and afterReturning for /hello, and that
 * nothing is logged under SysAspect's logger.
 */
package cn.yj.aop;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Import;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.web.servlet.MockMvc;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import cn.yj.aop.web.HelloController;

/**
 * No webEnvironment is set, so the default mock environment serves MockMvc without a real server.
 * DirtiesContext keeps this printLog = false context from being reused by other test classes.
 */
@SpringBootTest(classes = NoPrintLogTest.App.class)
@AutoConfigureMockMvc
@DirtiesContext
class NoPrintLogTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableAopLog(targetPackage = "cn.yj.aop.web", printLog = false)
    @Import({HelloController.class, RecordingInterceptor.class})
    static class App {
    }

    @Autowired
    MockMvc mvc;
    @Autowired
    RecordingInterceptor recording;
    @Autowired
    ApplicationContext context;

    @Test
    void noDefaultInterceptorButOwnInterceptorStillCalled() throws Exception {
        // The bean check runs before any request, so it reflects the configuration alone.
        assertThat(context.getBeansOfType(DefaultInterceptor.class)).isEmpty();
        ListAppender<ILoggingEvent> log = new ListAppender<>();
        log.start();
        Logger logger = (Logger) LoggerFactory.getLogger(SysAspect.class);
        logger.addAppender(log);
        // The appender is attached only around the request and removed in finally, so a failed
        // assertion does not leave it on the static logger.
        try {
            mvc.perform(get("/hello")).andExpect(status().isOk());
            await().untilAsserted(() -> assertThat(recording.calls).contains(
                    "before HelloController.hello /hello", "afterReturning HelloController.hello /hello"));
            // This runs only after the recorded hooks have appeared, so by then the request has
            // passed through the aspect.
            assertThat(AopLogTest.lines(log)).isEmpty();
        } finally {
            logger.detachAppender(log);
        }
    }
}

/*
 * Integration tests that boot a context with @EnableAopLog aimed at cn.yj.aop.web, then call
 * HelloController and OtherController through MockMvc or a real server. Results are checked two
 * ways: a Logback ListAppender on SysAspect's logger captures formatted messages, and
 * RecordingInterceptor's queue records each hook it receives. Both are reset before every test.
 * Assertions go through await, so hooks that finish after the response has returned still pass.
 */
package cn.yj.aop;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Import;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.web.servlet.MockMvc;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import cn.yj.aop.web.HelloController;
import cn.yj.other.OtherController;

/**
 * RANDOM_PORT starts a real embedded server so TestRestTemplate is available. DirtiesContext
 * discards this context after the class, so its interceptor settings are not reused by
 * NoPrintLogTest.
 */
@SpringBootTest(classes = AopLogTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
@DirtiesContext
class AopLogTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableAopLog(targetPackage = "cn.yj.aop.web")
    @Import({HelloController.class, OtherController.class, RecordingInterceptor.class})
    static class App {
    }

    @Autowired
    MockMvc mvc;
    @Autowired
    RecordingInterceptor recording;
    @Autowired
    TestRestTemplate rest;

    /**
     * JUnit makes a new test instance per method by default, so each test starts with an empty
     * appender.
     */
    final ListAppender<ILoggingEvent> log = new ListAppender<>();

    @BeforeEach
    void captureSysAspectLog() {
        // The appender has to be started, or Logback drops the events sent to it.
        log.start();
        ((Logger) LoggerFactory.getLogger(SysAspect.class)).addAppender(log);
        // The interceptor is one bean shared by every test in the context, so its queue and delay
        // are cleared here to keep earlier calls out of the assertions.
        recording.calls.clear();
        recording.delayMillis = 0;
    }

    @AfterEach
    void release() {
        ((Logger) LoggerFactory.getLogger(SysAspect.class)).detachAppender(log);
    }

    /** The messages logged under SysAspect's logger so far. */
    static List<String> lines(ListAppender<ILoggingEvent> log) {
        // Logback appends while holding the appender's lock, so copying under the same lock keeps
        // the list from changing mid-stream.
        synchronized (log) {
            return log.list.stream().map(ILoggingEvent::getFormattedMessage).collect(Collectors.toList());
        }
    }

    @Test
    void defaultInterceptorLogsStartUrlMethodAndEndOrException() throws Exception {
        mvc.perform(get("/hello")).andExpect(status().isOk());
        // The expected method line has the form class/method()/, for example
        // cn.yj.aop.web.HelloController/hello()/.
        await().untilAsserted(() -> assertThat(String.join("\n", lines(log)))
                .contains("请求开始", "URL /hello", "请求的方法--> cn.yj.aop.web.HelloController/hello()/", "结束了"));

        // MockMvc rethrows the controller's exception wrapped in another exception instead of
        // returning a 500 status, so perform itself throws.
        assertThrows(Exception.class, () -> mvc.perform(get("/fail")));
        await().untilAsserted(() -> assertThat(lines(log)).anyMatch(line -> line.contains("异常了")));
    }

    @Test
    void ownInterceptorGetsEachHookWithJoinPointRequestAndException() throws Exception {
        mvc.perform(get("/hello")).andExpect(status().isOk());
        // contains ignores order, so only the presence of each hook is checked, not their
        // sequence.
        await().untilAsserted(() -> assertThat(recording.calls).contains(
                "before HelloController.hello /hello", "around HelloController.hello /hello",
                "after HelloController.hello /hello", "afterReturning HelloController.hello /hello"));

        Exception caught = assertThrows(Exception.class, () -> mvc.perform(get("/fail")));
        assertThat(caught.getCause()).isInstanceOf(IllegalStateException.class);
        // The wait compares identity, so it only ends when the interceptor receives the very
        // exception the controller threw.
        await().until(() -> recording.thrown == caught.getCause());
        assertThat(recording.calls).contains("doAfterThrowing HelloController.fail /fail");
    }

    @Test
    void slowInterceptorStillReadsTheRequestOnARealServer() {
        // Each hook now sleeps 300 ms on a real server thread. The recorded URIs show the request
        // could still be read after the delay.
        recording.delayMillis = 300;
        assertThat(rest.getForObject("/hello", String.class)).isEqualTo("hello");
        assertThat(recording.calls).contains(
                "before HelloController.hello /hello", "afterReturning HelloController.hello /hello");
    }

    @Test
    void controllerOutsideTargetPackageIsHandedToNoInterceptor() throws Exception {
        // /other is called first, so waiting for the /hello after-hook gives any hook for /other
        // time to appear before the none-match checks.
        mvc.perform(get("/other")).andExpect(status().isOk());
        mvc.perform(get("/hello")).andExpect(status().isOk());
        await().untilAsserted(() -> assertThat(recording.calls).contains("after HelloController.hello /hello"));
        assertThat(recording.calls).noneMatch(call -> call.contains("OtherController"));
        assertThat(lines(log)).noneMatch(line -> line.contains("OtherController") || line.contains("/other"));
    }
}

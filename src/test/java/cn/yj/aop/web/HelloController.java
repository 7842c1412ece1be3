/*
 * Test controller inside targetPackage: /hello returns the fixed body "hello" that tests compare
 * against, and /fail always throws.
 */
package cn.yj.aop.web;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class HelloController {

    @GetMapping("/hello")
    public String hello() {
        return "hello";
    }

    @GetMapping("/fail")
    public String fail() {
        throw new IllegalStateException("fail");
    }
}

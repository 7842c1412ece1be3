/*
 * Example endpoints: /hello greets the required name parameter and /fail always throws
 * IllegalStateException.
 */
package cn.yj.example.web;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class HelloController {

    @GetMapping("/hello")
    public String hello(@RequestParam String name) {
        // For example, a request with name=Ann returns "Hello, Ann!"; a request without name is
        // rejected because @RequestParam is required by default.
        return "Hello, " + name + "!";
    }

    @GetMapping("/fail")
    public String fail() {
        throw new IllegalStateException("fail");
    }
}

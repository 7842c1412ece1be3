/*
 * Serves /other with a fixed body; tests check that no interceptor call or log line mentions it.
 */
package cn.yj.other;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Outside the tests' targetPackage.
 */
@RestController
public class OtherController {

    @GetMapping("/other")
    public String other() {
        return "other";
    }
}

/*
 * Starts the example Spring Boot app with @EnableAopLog aimed at the package that holds its
 * HelloController.
 */
package cn.yj.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

import cn.yj.aop.EnableAopLog;

@SpringBootApplication
@EnableAopLog(targetPackage = "cn.yj.example.web")
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}

package com.selvora.xianjian.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记 Unity 可调用的桥接方法
 * method: Unity 调用名; eval: 有返回值; context: 首个参数为 Context; jstr: 参数带 Unity 传入的字符串
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MidInvokeEval {
    String method();

    boolean eval() default false;

    boolean context() default false;

    boolean jstr() default false;
}

/*
 * Holds a target object and a reflected Method, each set through chained setters that return this,
 * and calls that method on the object with the given arguments. The isContext and isJstr flags are
 * only stored here and are not read by invoke.
 */
package com.selvora.xianjian.annotation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 方法反射调用外壳类
 */
public class MidMethod {
    private Object obj;
    private Method method;
    public boolean isContext,isJstr;

    public MidMethod setObj(Object obj){
        this.obj=obj;
        return this;
    }
    public MidMethod setMethod(Method method){
        this.method=method;
        return this;
    }
    public MidMethod setContext(boolean isContext){
        this.isContext=isContext;
        return this;
    }

    public MidMethod setJstr(boolean isJstr) {
        this.isJstr = isJstr;
        return this;
    }

    /**
     * Access, argument and invocation errors are printed and give null, so null here can mean a
     * failure, a null return or a void method.
     */
    public Object invoke(Object... args){
        try {
            return method.invoke(obj,args);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Finds the request factory for a package name by reflection and caches it per name. Each
 * package's MidRequestFactory is therefore created once and reused by later lookups.
 */
package com.tellelix.request;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MidRequestFactoryProducer {
    private static final Map<String, MidAbstractRequestFactory> instances = new HashMap<>();
    /**
     * 异常日志Tag
     */
    private static final String LOG_TAG = "RequestFactoryProducer";
    private MidRequestFactoryProducer() {
    }

    /**
     * 通过传入一个产品子系列的名字从而获取到这个产品子系列对应的抽象工厂类对象
     *
     * @param name 产品子系列的包名
     * @return 对应的抽象工厂类对象,创建失败时为null
     */
    public static MidAbstractRequestFactory getFactory(String name) {
        // On any creation failure the result is null and nothing is cached, so the next call with
        // that name retries. The class needs a public no-argument constructor for newInstance to
        // work.
        MidAbstractRequestFactory factory = instances.get(name);
        if (factory == null) {
            try {
                // The class name is the given package plus ".MidRequestFactory", e.g.
                // "com.tellelix.request.factory" gives com.tellelix.request.factory.MidRequestFactory.
                factory = (MidAbstractRequestFactory) Class.forName(name + ".MidRequestFactory").newInstance();
                instances.put(name, factory);
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "创建MidAbstractRequestFactory<" + name + ".MidRequestFactory>失败," + e.toString());
            } catch (ClassNotFoundException e) {
                Log.e(LOG_TAG, "创建MidAbstractRequestFactory<" + name + ".MidRequestFactory>失败," + e.toString());
            }
        }

        return factory;
    }
}

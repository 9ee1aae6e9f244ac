/*
 * Registers every bus subscriber method with utilcode's BusUtils at runtime, filling in for the
 * registration table its Gradle plugin would generate. Each subscriber is one Subscriber entry
 * with its tag, class, method and event type. The lazy registered value runs the registration a
 * single time per process. register() must run before any class in the list calls
 * BusUtils.register, or that class's methods have no table entry.
 */
package com.velnetia.cat.base

import com.blankj.utilcode.util.BusUtils
import com.velnetia.cat.event.LoginDataEvent
import com.velnetia.cat.event.MainDataEvent
import com.velnetia.cat.event.MyRedPacketMoneyNumDataEvent
import com.velnetia.cat.event.SendRedPacketResultEvent
import com.velnetia.cat.event.TokenExpiredEvent
import com.velnetia.cat.event.WXPayResultEvent

/**
 * What utilcode's bus Gradle plugin would generate into BusUtils.init(): every method that carries
 * `@BusUtils.Bus`, registered with BusUtils once per process, before the first `register()` of its
 * class. The annotations keep CLASS retention, so they are listed here: tag, declaring class,
 * method and event type, each as its annotation says.
 */
object BusSubscribers {

    /**
     * One row of the registration table: tag, fully qualified class name, method name and
     * parameter type.
     */
    private class Subscriber(val tag: String, val className: String, val funName: String, val paramType: Class<*>)

    /**
     * The names are plain strings, so renaming a listed class or method breaks its entry without a
     * compile error. WXPayResultEventTag appears twice, so one post reaches both listed
     * activities.
     */
    private val subscribers = listOf(
        Subscriber(TokenExpiredEvent.TokenExpiredEventTag, "com.velnetia.cat.base.BaseActivity", "noParamFun", TokenExpiredEvent::class.java),
        Subscriber(TokenExpiredEvent.SinglePointLoginEventTag, "com.velnetia.cat.base.BaseActivity", "singlePointLoginParamFun", TokenExpiredEvent::class.java),
        Subscriber(LoginDataEvent.LoginDataEventTag, "com.velnetia.cat.activity.person.LoginActivity", "noParamFun", LoginDataEvent::class.java),
        Subscriber(WXPayResultEvent.WXPayResultEventTag, "com.velnetia.cat.activity.main.SendRedPacketActivity", "noParamFun", WXPayResultEvent::class.java),
        Subscriber(WXPayResultEvent.WXPayResultEventTag, "com.velnetia.cat.activity.main.MyRedPacketDetailActivity", "noParamFun", WXPayResultEvent::class.java),
        Subscriber(SendRedPacketResultEvent.SendRedPacketResultEventTag, "com.velnetia.cat.fragment.main.SentRedPacketFragment", "oneParamFun", SendRedPacketResultEvent::class.java),
        Subscriber(MyRedPacketMoneyNumDataEvent.MyRedPacketMoneyNumDataEventTag, "com.velnetia.cat.activity.main.MyRedPacketActivity", "oneParamFun", MyRedPacketMoneyNumDataEvent::class.java),
        Subscriber(MainDataEvent.MainDataEventTag, "com.velnetia.cat.activity.main.MainActivity", "noParamFun", MainDataEvent::class.java)
    )

    /**
     * A synchronized lazy Unit: the body runs on the first read only, even if several threads call
     * register().
     */
    private val registered: Unit by lazy {
        /**
         * Looks up BusUtils' non-public registerBus4Test by its exact eight-parameter signature.
         * It throws NoSuchMethodException if the library's signature differs.
         */
        val registerBus = BusUtils::class.java.getDeclaredMethod(
            "registerBus4Test", String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType
        ).apply { isAccessible = true }
        for (s in subscribers) {
            // For each entry: tag, class, method, parameter type name, the parameter name "param",
            // not sticky, main-thread delivery and priority 0.
            registerBus.invoke(null, s.tag, s.className, s.funName, s.paramType.name, "param", false, "MAIN", 0)
        }
    }

    /**
     * Reads the lazy value, so calls after the first do nothing.
     */
    fun register() = registered
}

package com.velnetia.cat.receiver

import cn.jpush.android.service.JPushMessageReceiver

/**
 * 自定义 JPush 消息接收 Receiver
 */
class PushMessageReceiver : JPushMessageReceiver()

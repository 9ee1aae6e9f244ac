package com.velnetia.cat.service

import cn.jpush.android.service.JCommonService

/**
 * 极光的服务
 */
class JPushService :JCommonService(){
}

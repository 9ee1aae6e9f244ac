package com.velnetia.cat.model.bean.req

/**
 * 项目名称：Cat
 * 类的介绍：修改消息收件箱为已读
 */
data class ModifyMessageInboxReadReq(

    // 消息ID
    val inboxId: Long
)

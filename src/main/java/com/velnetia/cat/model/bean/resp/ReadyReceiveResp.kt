package com.velnetia.cat.model.bean.resp

/***********************
 *准备开始接收数据resp
 ************************/

data class ReadyReceiveResp(
        val code: Long
)

package com.velnetia.cat.model.bean.req

/**
 *pageNo		integer(int32)
pageSize		integer(int32)
 */
data class HairRedEnvelopesListReq(val pageNo:Int,val pageSize:Int)

/*
 * Holds count, size and a list of strings from an upload response.
 */
package com.velnetia.cat.model.bean.resp

data class OnPostUploadResp(val count: Int, val size: Int, val list: List<String>)

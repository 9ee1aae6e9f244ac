/*
 * Success handler for message requests: stores the response's data in the view model's
 * respGetMessageResp.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.bean.resp.GetMessageResp

/**
 * 处理请求成功
 */
internal fun messageSuccess(viewModel: PersonViewModel, response: CatResponse<GetMessageResp>) {
    viewModel.respGetMessageResp.value = response.data
}

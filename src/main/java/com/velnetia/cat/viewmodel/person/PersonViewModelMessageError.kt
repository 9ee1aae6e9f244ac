/*
 * Failure handler for message requests: copies the response's msg into the view model's errorMsg.
 */
package com.velnetia.cat.viewmodel.person

import com.velnetia.cat.model.api.CatResponse
import com.velnetia.cat.model.bean.resp.GetMessageResp

/**
 * 处理请求失败
 */
internal fun messageError(viewModel: PersonViewModel, response: CatResponse<GetMessageResp>) {
    viewModel.errorMsg.value = response.msg
}

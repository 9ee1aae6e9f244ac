package com.velnetia.cat.viewmodel.main

/**
 * 收回红包
 */
internal suspend fun MainViewModel.fetchRetract(redPacketId: Long) = repository.retract(redPacketId)

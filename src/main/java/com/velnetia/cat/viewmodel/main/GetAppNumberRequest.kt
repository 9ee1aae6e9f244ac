/*
 * Fetches the app number through the repository, passing the task's isAndroid flag.
 */
package com.velnetia.cat.viewmodel.main

class GetAppNumberRequest(
    private val task: GetAppNumberTask
) {
    suspend operator fun invoke() = task.viewModel.repository.getAppNumber(task.isAndroid)
}

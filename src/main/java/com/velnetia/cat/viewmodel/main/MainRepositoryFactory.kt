/*
 * Builds a fresh MainRepository with its no-argument constructor on every call.
 */
package com.velnetia.cat.viewmodel.main

import com.velnetia.cat.model.repository.MainRepository

internal fun createMainRepository() = MainRepository()

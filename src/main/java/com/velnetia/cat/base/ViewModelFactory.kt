/*
 * Builds each view model through its no-argument constructor, which every target class needs.
 */
package com.velnetia.cat.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return (modelClass.newInstance())
    }
}

/*
 * Starts a new worker thread running AuthRunnable for each non-empty sign string the view model
 * delivers, and ignores empty ones.
 */
package com.velnetia.cat.activity.person

import androidx.lifecycle.Observer

internal class AuthSignObserver(private val activity: VerifiedNameActivity) : Observer<String> {
    override fun onChanged(authSign: String) {
        if(authSign.isNotEmpty()){
            Thread(AuthRunnable(authSign,activity)).start()
        }
    }

}

/*
 * Adds nothing to BaseViewModel and works as a plain type argument.
 */
package com.velnetia.cat.base

class NoViewModel : BaseViewModel() {
}

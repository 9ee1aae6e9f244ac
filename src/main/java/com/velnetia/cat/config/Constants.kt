package com.velnetia.cat.config

import com.velnetia.cat.event.MainDataEvent

/**
 * Bus tags that subscribers name in their annotations; each equals the tag its poster uses.
 */
object Constants {
    const val UPDATE_REMAIN_NUM_AND_TOTAL_NUM_TAG = MainDataEvent.MainDataEventTag
}

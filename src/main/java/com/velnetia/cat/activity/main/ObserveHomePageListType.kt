/*
 * Gson type token for deserializing a list of HomePageResp.addr entries.
 */
package com.velnetia.cat.activity.main

import com.google.gson.reflect.TypeToken
import com.velnetia.cat.model.bean.resp.HomePageResp

class ObserveHomePageListType : TypeToken<List<HomePageResp.addr>>()

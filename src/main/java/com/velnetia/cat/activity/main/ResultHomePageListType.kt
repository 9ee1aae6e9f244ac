/*
 * Same token type as ObserveHomePageListType: a HomePageResp.addr list.
 */
package com.velnetia.cat.activity.main

import com.google.gson.reflect.TypeToken
import com.velnetia.cat.model.bean.resp.HomePageResp

class ResultHomePageListType : TypeToken<List<HomePageResp.addr>>()

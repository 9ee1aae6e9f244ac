package com.velnetia.cat.viewmodel.main

val notHttpPredicate: (String) -> Boolean = { url -> !url.contains("http") }

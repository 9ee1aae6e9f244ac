/*
 * Predicate that accepts a string when it contains "http" anywhere, matched case-sensitively.
 */
package com.velnetia.cat.activity.main

object HttpLinkPredicate : (String) -> Boolean {
    override fun invoke(
        response: String
    ): Boolean {
        return response.contains("http")
    }
}

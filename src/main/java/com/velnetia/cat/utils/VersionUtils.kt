/*
 * Compares dotted version strings one segment at a time and returns 1, -1 or 0. Segments are
 * compared as integers, or as strings when either one is not numeric. If all shared segments are
 * equal, the extra segments on the longer side decide the result.
 */
package com.velnetia.cat.utils

class VersionUtils {
    companion object {
        /**
         * 比较版本号的大小,前者大返回一个正数,后者大返回一个负数,相等则返回0
         */
        fun compareVersion(version1: String, version2: String): Int {
            // Exact matches return before trimming, so " 1.0" versus "1.0" still reaches the loop
            // and only yields 0 there.
            if (version1 == version2) {
                return 0
            }
            val version1Array = version1.trim().split(".")
            val version2Array = version2.trim().split(".")
            var index = 0
            // 获取最小长度值
            val minLen = Math.min(version1Array.size, version2Array.size)
            var diff = 0
            // 循环判断每位的大小
            while (index < minLen) {
                try {
                    diff = version1Array.get(index).toInt() - version2Array.get(index).toInt()
                } catch (e: NumberFormatException) {
                    // For a non-numeric segment, String.compareTo orders them, so "b" versus "a"
                    // is positive.
                    diff = version1Array.get(index).compareTo(version2Array.get(index))
                }

                if (diff != 0) {
                    break
                }
                index++
            }
            // 若已经分出大小，则直接返回
            if (diff != 0) {
                return if (diff > 0) 1 else -1
            }
            // 未分出大小时，较长一方的剩余位中有非0值（或非数字）的为大
            for (i in index until version1Array.size) {
                try {
                    if (version1Array.get(i).isNotBlank() && version1Array.get(i).toInt() > 0) {
                        return 1
                    }
                } catch (e: NumberFormatException) {
                    return 1
                }
            }
            for (i in index until version2Array.size) {
                try {
                    if (version2Array.get(i).isNotBlank() && version2Array.get(i).toInt() > 0) {
                        return -1
                    }
                } catch (e: NumberFormatException) {
                    return -1
                }
            }
            return 0
        }
    }
}

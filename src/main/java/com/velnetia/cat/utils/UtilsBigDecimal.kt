package com.velnetia.cat.utils

import java.math.BigDecimal

object UtilsBigDecimal {
    const val DECIMAL_POINT_NUMBER = 2
    
    
    @JvmStatic
    /**
     * add(加法).
     *
     * @param d1 arg1
     * @param d2 arg2
     * @return double
     */
    fun add(d1: Double, d2: Double): Double {
        val b1 = BigDecimal(d1.toString())
        val b2 = BigDecimal(d2.toString())
        // ROUND_DOWN truncates toward zero to 2 places. For example, -1.239 + 0.0 gives -1.23.
        return b1.add(b2).setScale(DECIMAL_POINT_NUMBER, BigDecimal.ROUND_DOWN).toDouble()
    }
    
    @JvmStatic
    /**
     * sub(减法).
     *
     * @param d1 arg1
     * @param d2 arg2
     * @return double
     */
    fun sub(d1: Double, d2: Double): Double {
        val b1 = BigDecimal(d1.toString())
        val b2 = BigDecimal(d2.toString())
        // sub(5.0, 1.237) gives 3.76.
        return b1.subtract(b2).setScale(DECIMAL_POINT_NUMBER, BigDecimal.ROUND_DOWN).toDouble()
    }
    
    @JvmStatic
    /**
     * mul(乘法).
     *
     * @param d1           arg1
     * @param d2           arg2
     * @param decimalPoint decimal point
     * @return double
     */
    fun mul(d1: Double, d2: Double, decimalPoint: Int): Double {
        val b1 = BigDecimal(d1.toString())
        val b2 = BigDecimal(d2.toString())
        // The scale is chosen by the caller, and the result is truncated toward zero like add and
        // sub.
        return b1.multiply(b2).setScale(decimalPoint, BigDecimal.ROUND_DOWN).toDouble()
    }
    
    @JvmStatic
    /**
     * div(除法).
     *
     * @param d1 arg1
     * @param d2 arg2
     * @return double
     */
    fun div(d1: Double, d2: Double): Double {
        // Both inputs are cut to 2 places before dividing. For example, div(1.999, 1.0) computes
        // 1.99 / 1.00 = 1.99. A divisor below 0.01 in magnitude becomes zero and throws
        // ArithmeticException.
        val b1 = BigDecimal(d1.toString())
            .setScale(DECIMAL_POINT_NUMBER, BigDecimal.ROUND_DOWN)
        val b2 = BigDecimal(d2.toString())
            .setScale(DECIMAL_POINT_NUMBER, BigDecimal.ROUND_DOWN)
        return b1.divide(b2, DECIMAL_POINT_NUMBER, BigDecimal.ROUND_DOWN)
            .setScale(DECIMAL_POINT_NUMBER, BigDecimal.ROUND_DOWN).toDouble()
    }


}

/*
 * Checks strings against fixed regular expressions for licence plates, mobile numbers, landline
 * numbers, six-digit codes and passwords. Each method compiles its pattern on every call, matches
 * it against the whole string and keeps no state.
 */
package com.brasaza.app.enterprise.baselibrary.other

import java.util.regex.Pattern

object PatternUtil {
    /**
     * 判断车牌号是否合法
     * @param carNum String
     * @return Boolean
     */
    fun isCarNumLegal(carNum: String): Boolean {
        // Matches exactly seven characters: one leading character from a fixed set, an uppercase
        // letter, four uppercase letters or digits, and one last letter, digit or listed
        // character.
        val carNumPat =
            Pattern.compile("^[京津渝沪冀晋辽吉黑苏浙皖闽赣鲁豫鄂湘粤琼川贵云陕秦甘陇青台蒙桂宁新藏澳][A-Z][A-Z0-9]{4}[A-Z0-9领使警学挂港澳试超]$")
        val mNum = carNumPat.matcher(carNum)
        return mNum.matches()
    }
    /**
     * 判断是否新能源车牌号
     * @param carNum String
     * @return Boolean
     */
    fun isNECarNumLegal(carNum: String): Boolean {
        // Same shape as the rule above but with five middle characters, so exactly eight
        // characters match.
        val carNumPat =
            Pattern.compile("^[京津渝沪冀晋辽吉黑苏浙皖闽赣鲁豫鄂湘粤琼川贵云陕秦甘陇青台蒙桂宁新藏澳][A-Z][A-Z0-9]{5}[A-Z0-9领使警学挂港澳试超]$")
        val mNum = carNumPat.matcher(carNum)
        return mNum.matches()
    }



    fun isPhoneNum(phone: String): Boolean {
        // Requires a 1 followed by exactly ten digits, so eleven digits in all.
        val carNumPat = Pattern.compile("^1[0-9]{10}$")
        val mNum = carNumPat.matcher(phone)
        return mNum.matches()
    }



    /**
     * @Description :  判断是否是固定电话号码
     */
    fun isLandLine(phone: String): Boolean {
        // The area prefix is optional, so a bare "12345678" also matches. A number with a prefix,
        // such as "010" plus seven digits, matches too.
        val pattern = Pattern
            .compile("^(010|02\\d|0[3-9]\\d{2})?\\d{6,8}$")
        return pattern.matcher(phone).matches()
    }



    /**
     * @Description :  验证验证码
     */
    fun isDigitalVerCode(code: String): Boolean {
        val carNumPat = Pattern.compile("^[0-9]{6}$")
        val mNum = carNumPat.matcher(code)
        return mNum.matches()
    }


    /**
     * @Description :  是否同时包含数字、大写字母和小写字母，长度6到16位
     */
    fun isNewPassword(password: String): Boolean {
        // The three lookaheads each need a digit, an uppercase and a lowercase letter somewhere.
        // The length limit counts any characters, e.g. "Abc123" passes and "abc123" fails.
        val pattern = Pattern
            .compile("^(?=.*[0-9].*)(?=.*[A-Z].*)(?=.*[a-z].*).{6,16}$")
        return pattern.matcher(password).matches()
    }






}

/*
 * Stores a ticket string and an account id in shared preferences through SharedPreferencesUtil,
 * each under its own key.
 */
package com.brasaza.app.enterprise.baselibrary.net.util

import com.brasaza.app.enterprise.baselibrary.other.SharedPreferencesUtil

object TicketUtil {

    private const val KEY_OF_TICKET="KEY_OF_TICKET"

    fun putTicket(ticket:String?):Boolean{
        // A null ticket writes nothing and returns false, so any earlier ticket stays.
        if(ticket==null){
            return false
        }
        return SharedPreferencesUtil.putBase(KEY_OF_TICKET,ticket)
    }

    fun getTicket() : String{
        return SharedPreferencesUtil.getString(KEY_OF_TICKET,"")
    }


    private const val KEY_OF_ACCOUNT_ID="KEY_OF_ACCOUNT_ID"

    fun putAccountId(accountId:Int?):Boolean{
        // -1 means no account here: null is stored as -1, and getAccountId turns -1 or a missing
        // key back into null.
        val id=accountId?:-1
        return SharedPreferencesUtil.putBase(KEY_OF_ACCOUNT_ID,id)
    }

    fun getAccountId() : Int?{
        val id=SharedPreferencesUtil.getInt(KEY_OF_ACCOUNT_ID,-1)
        return if(id==-1){
            null
        }else{
            id
        }
    }

}

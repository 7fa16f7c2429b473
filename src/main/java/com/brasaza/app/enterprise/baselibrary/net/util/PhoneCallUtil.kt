/*
 * Opens the system dialer prefilled with the number, skipping null or blank numbers; the user
 * still places the call.
 */
package com.brasaza.app.enterprise.baselibrary.net.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object PhoneCallUtil {

    fun goDial(context: Context,phone:String?){
        if(phone==null||phone.isBlank()){
            return
        }
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse( "tel:$phone"))
        context.startActivity(intent)
    }

}

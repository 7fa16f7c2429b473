/*
 * Makes the application Context available through a static property that is filled when the system
 * calls this ContentProvider's onCreate. The query, insert, update, delete and getType methods
 * store and return no data.
 */
package com.brasaza.app.enterprise.baselibrary.other

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import io.reactivex.annotations.Nullable

class GlobalContextProvider : ContentProvider() {
    private var mContext: Context? = null

    override fun onCreate(): Boolean {
        // The context is stored on the companion's lazily built instance, not on this provider
        // object, and globalContext reads from that instance.
        instance.mContext = context!!.applicationContext
        return true
    }

    @Nullable
    override fun query(uri: Uri?, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    @Nullable
    override fun insert(uri: Uri?, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri?, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    @Nullable
    override fun getType(uri: Uri?): String? {
        return null
    }

    companion object {
        private val TAG = GlobalContextProvider::class.java.simpleName
        private val instance: GlobalContextProvider by lazy { GlobalContextProvider() }

        val globalContext: Context
            get() {
                // Throws if it is read before onCreate has stored a context.
                return instance.mContext!!
            }
    }
}

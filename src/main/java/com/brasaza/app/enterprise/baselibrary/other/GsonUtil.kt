/*
 * Wraps one lazily built Gson instance that turns objects into JSON and parses JSON strings or
 * trees into a Class or a generic Type. If the JSON is malformed, each parse overload logs the
 * error and returns null instead of throwing.
 */
package com.brasaza.app.enterprise.baselibrary.other

import android.util.Log
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import java.lang.reflect.Type

object GsonUtil {
    private val TAG = GsonUtil::class.java.simpleName

    private val gson: Gson by lazy {
        // Both callbacks return false, so this strategy excludes nothing beyond what Gson skips by
        // default.
        GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(attr: FieldAttributes): Boolean {
                //要序列化哪些字段
                return false
            }

            override fun shouldSkipClass(clazz: Class<*>): Boolean {
                //要序列化类的类型
                return false
            }
        }).create()
    }

    fun json(obj:Any) : String{
        return gson.toJson(obj)
    }

    /**
     * Only JsonSyntaxException is caught, so other exceptions from Gson still propagate. A JSON
     * null also returns null.
     */
    fun <T>  obj(json:String,classOfT: Class<T>):T?{
        return try{
            gson.fromJson(json,classOfT)
        }catch (e:  JsonSyntaxException){
            Log.e(TAG,"解析json失败",e)
            null
        }

    }

    /**
     * Use this overload for generic targets, such as a TypeToken's type for a list, because a
     * Class loses the element type.
     */
    fun <T>  obj(json:String,typeOfT:Type):T?{
        return try{
            gson.fromJson(json,typeOfT)
        }catch (e:  JsonSyntaxException){
            Log.e(TAG,"解析json失败",e)
            null
        }

    }

    /**
     * These overloads map an already parsed JsonElement tree without reading text again.
     */
    fun <T>  obj(jsonElement: JsonElement,classOfT: Class<T>):T?{
        return try{
            gson.fromJson(jsonElement,classOfT)
        }catch (e:  JsonSyntaxException){
            Log.e(TAG,"解析json失败",e)
            null
        }

    }

    fun <T>  obj(jsonElement: JsonElement,typeOfT:Type):T?{
        return try{
            gson.fromJson(jsonElement,typeOfT)
        }catch (e:  JsonSyntaxException){
            Log.e(TAG,"解析json失败",e)
            null
        }

    }

}

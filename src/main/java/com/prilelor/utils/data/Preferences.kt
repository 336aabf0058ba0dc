/*
 * Wraps one private SharedPreferences file as a single shared instance built on the application
 * context. The file holds the login token, the user id and the user saved as JSON. The file is
 * opened lazily on the first read of mPrefs. Writes use apply(), so they show at once in memory
 * and reach disk later. clearLoginData removes the three login keys, and the JvmName properties
 * give Java callers the same values as the getters.
 */
package com.prilelor.utils.data

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.prilelor.AppApplication
import com.prilelor.model.dto.UserBean

/**
 *
 * 偏好设置
 *
 *
 */
class Preferences(private val context: Context) {

    private var prefs: SharedPreferences? = null

    @get:JvmName("getmPrefs")
    val mPrefs: SharedPreferences
        get() {
            if (prefs == null) {
                prefs = context.getSharedPreferences("nebula", Context.MODE_PRIVATE)
            }
            return prefs!!
        }

    /**
     * 获取指定 name 的数据
     */
    fun getInt2(name: String, defaultValue: Int): Int {
        return mPrefs.getInt(name, defaultValue)
    }

    /**
     * 获取指定 name 的数据
     */
    fun getString2(name: String, defaultValue: String): String {
        // A stored null would come back as null, so it is turned into "" to keep the return
        // non-null.
        return mPrefs.getString(name, defaultValue) ?: ""
    }

    /**
     * 获取指定 name 的数据
     */
    fun getBoolean(name: String, defaultValue: Boolean?): Boolean {
        // Callers must pass a non-null default; a null one throws NullPointerException.
        return mPrefs.getBoolean(name, defaultValue!!)
    }

    /**
     * 删除指定key的值
     *
     */
    fun remove2(key: String) {
        mPrefs.edit().remove(key).apply()
    }

    /**
     * 清除登录的数据
     *
     */
    fun clearLoginData() {
        //清除登录的用户信息
        remove2("login_user")
        remove2("token")
        remove2("Login_users_datas")
    }

    companion object {
        private var prefsInstance: Preferences? = null

        /**
         * Synchronized so two threads cannot each create an instance.
         */
        @Synchronized
        fun getInstance(): Preferences {
            if (Preferences.prefsInstance == null) {
                Preferences.prefsInstance = Preferences(AppApplication.INSTANCE)
            }
            return Preferences.prefsInstance!!
        }

        /**
         * The same single instance, read as a property.
         */
        val instance: Preferences
            @JvmName("instance") get() = getInstance()
    }

    /**
     * token, userId and user read as properties: the same as getToken(), getUserId() and getUser().
     */
    val token: String
        @JvmName("token") get() = getToken()
    val userId: String
        @JvmName("userId") get() = getUserId()
    val user: UserBean
        @JvmName("user") get() = getUser()

    /**
     * 获取当前登录用户的token
     *
     */
    fun getToken(): String {
        // This reads through the shared instance rather than this, so every Preferences object
        // sees the same token.
        return getInstance().getString2("token", "")
    }
    /**
     * 获取 用户信息
     */
    fun getUser(): UserBean {
        // When nothing is saved, it parses "{}" into a bean with all fields at their defaults
        // instead of returning null.
        return Gson().fromJson(getString2("Login_users_datas", "{}"), UserBean::class.java)
    }
    /**
     * 查询当前用户的ID
     *
     */
    fun getUserId(): String {
        // Returns "0" when no user id is stored.
        return getInstance().getString2("login_user", "0")
    }


    /**
     * 保存用户信息
     *
     * @param bean //个人信息对象
     */
    fun saveUser(bean: UserBean?) {
        // A null bean writes nothing and keeps the previously saved user.
        bean?.let {
            putString2("Login_users_datas", Gson().toJson(bean, UserBean::class.java))
        }
    }
    /**
     * 添加指定 name 的数据
     */
    fun putInt2(name: String?, value: Int) {
        mPrefs.edit().putInt(name, value).apply()
    }
    /**
     * 添加指定 name 的数据
     */
    fun putBoolean2(name: String, value: Boolean?) {
        // A null value writes nothing.
        value?.let {
            mPrefs.edit().putBoolean(name, value).apply()
        }
    }

    /**
     * 添加指定 name 的数据
     */
    fun putString2(name: String, value: String?) {
        // In SharedPreferences, putting a null string removes the key, so later reads return the
        // default.
        mPrefs.edit().putString(name, value).apply()
    }

    fun putString(name: String, value: String?) {
        putString2(name, value)
    }

    fun putBoolean(name: String, value: Boolean?) {
        putBoolean2(name, value)
    }

}

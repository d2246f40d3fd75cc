/*
 * Wraps the user_info2 SharedPreferences file in properties that each read or write one key, so
 * every UserPrefs instance sees the same stored values. Getters fall back to an empty string when
 * a key is missing, and setters write through the androidx edit extension. saveUserInfo fills
 * several keys from a server bean at once, clear wipes the whole file on logout, and checkLogin
 * treats an empty userId as logged out.
 */
package app.login

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import androidx.core.content.edit
import com.sc.clgg.application.App
import com.sc.clgg.bean.UserInfoBean

class UserPrefs {
    private val prefs: SharedPreferences? = App.instance.getSharedPreferences("user_info2", Context.MODE_PRIVATE)

    /**
     * 用户id
     */
    var userId: String
        get() = prefs?.getString("new_userid", "") ?: ""
        set(userid) {
            prefs?.edit {
                putString("new_userid", userid)
            }
        }

    var token: String?
        get() = prefs?.getString("new_token", "")
        set(token) {
            // A fresh UserPrefs reads the same file, so this skips the write when the stored token
            // already equals the new one.
            if(token != UserPrefs().token ){
                prefs?.edit {
                    putString("new_token", token)
                }
            }
        }

    var tokenType: String?
        get() = prefs?.getString("token_type", "")
        set(tokenType) {
            // Same unchanged-value check as token.
            if(tokenType != UserPrefs().tokenType ){
                prefs?.edit {
                    putString("token_type", tokenType)
                }
            }
        }


    var icon: String?
        get() = prefs?.getString("icon", "")
        set(icon) {
            prefs?.edit {
                putString("icon", icon)
            }
        }

    /**
     * 昵称
     */
    var nickName: String?
        get() = prefs?.getString("nickName", "")
        set(nickName) {
            prefs?.edit {
                putString("nickName", nickName)
            }
        }

    /**
     * 手机号
     */
    var mobile: String?
        get() = prefs?.getString("mobile", "")
        set(mobile) {
            prefs?.edit {
                putString("mobile", mobile)
            }
        }

    /**
     * 用户名
     */
    var username: String?
        get() = prefs?.getString("username", "")
        set(username) {
            prefs?.edit {
                putString("username", username)
            }
        }

    /**
     * 密码
     */
    var password: String?
        get() = prefs?.getString("password", "")
        set(password) {
            prefs?.edit {
                putString("password", password)
            }
        }

    /**
     * 真实名字
     */
    var realName: String?
        get() = prefs?.getString("realName", "")
        set(realName) {
            prefs?.edit {
                putString("realName", realName)
            }
        }


    /**
     * 账号
     */
    var account: String?
        get() = prefs?.getString("account", "")
        set(account) {
            prefs?.edit {
                putString("account", account)
            }
        }

    /**
     * 保存用户信息
     */
    fun saveUserInfo(bean: UserInfoBean?) {
        prefs?.edit {
            putString("userid", bean?.userCode)
            putString("username", bean?.userName)
            putString("mobile", bean?.personalPhone)
            putString("password", bean?.password)
            putString("account", bean?.userName)
        }
    }

    /**
     * 退出登录时清除本地信息
     */
    fun clear() {
        // Removes every key in the file, including token and userId, not only what saveUserInfo
        // wrote.
        prefs?.edit {
            clear()
        }
    }


    /**
     * 检查是否已登录
     */
    fun checkLogin(context: Context?): Boolean {
        // An empty userId starts the login flow with the context used as an Activity and returns
        // false, so callers can skip their action until the user logs in.
        if (TextUtils.isEmpty(UserPrefs().userId)) {
            LoginFlow().login(context as Activity)
            return false
        }
        return true
    }


}

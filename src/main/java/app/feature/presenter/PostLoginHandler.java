/*
 * Finishes a login that happened elsewhere. Constructing the handler immediately resets the
 * per-account reminder flag, records the account as user id, starts an asynchronous profile fetch
 * and posts a LoginEvent on the default EventBus. The profile callback later overwrites the
 * UserPrefs user fields, or shows a Toast through the stored Context if the server refuses the
 * request.
 */
package app.feature.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.sc.clgg.bean.LoginEvent;
import com.sc.clgg.bean.PersonalData;

import app.net.ApiClient;
import app.login.UserPrefs;
import app.util.PrefsHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 解决的问题：登录后保存账号、拉取个人信息并发送登录事件。
public class PostLoginHandler {
    /**
     * Kept so the profile callback can show a Toast. The queued callback refers to this handler
     * until the request finishes.
     */
    public Context context;

    /**
     * All work starts in the constructor, so nothing else needs to be called.
     */
    public PostLoginHandler(Context context, String userName) {
        this.context = context;
        saveAccount(userName);
    }

    private void saveAccount(String account) {
        SharedPreferences.Editor editor = PrefsHelper.getEditor("sp");
        // Keys the flag by the account passed in, e.g. etc_not_remind followed by that user name.
        editor.putBoolean("etc_not_remind" + account, false).apply();
        new UserPrefs().setUserId(account);
        fetchPersonalData();
        // Posted without waiting for the profile request.
        org.greenrobot.eventbus.EventBus.getDefault().post(new LoginEvent(7782));
    }

    private void fetchPersonalData() {
        new ApiClient()
                .getPersonalData()
                .enqueue(
                        new Callback<PersonalData>() {
                            @Override
                            public void onResponse(
                                    Call<PersonalData> call, Response<PersonalData> response) {
                                if (response.isSuccessful()) {
                                    PersonalData responseLogin = response.body();
                                    // Only a 2xx reply whose body reports success writes the
                                    // profile. The server's user code replaces the user id set in
                                    // saveAccount, and the mobile is set from the profile user
                                    // name.
                                    if ((responseLogin != null) && responseLogin.getSuccess()) {
                                        PersonalData.Data data = responseLogin.getData();
                                        UserPrefs userPrefs = new UserPrefs();
                                        userPrefs.setIcon(data.getHeadImg());
                                        userPrefs.setUserId(data.getUserCode());
                                        userPrefs.setUsername(data.getUserName());
                                        userPrefs.setRealName(data.getRealName());
                                        userPrefs.setMobile(data.getUserName());
                                        userPrefs.setNickName(data.getNickName());
                                    } else if ((responseLogin != null) && !responseLogin.getSuccess()) {
                                        Toast.makeText(
                                                        context,
                                                        responseLogin.getMsg(),
                                                        Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<PersonalData> call, Throwable t) {}
                        });
    }

}

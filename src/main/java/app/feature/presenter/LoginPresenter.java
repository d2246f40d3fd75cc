/*
 * Runs the login flow for a LoginView. login hands off to doLogin, which shows a loading state and
 * queues the login request. Its callback hides loading and rejects empty or unsuccessful replies
 * with a message. On success it saves the token and user details through UserPrefs and the "sp"
 * preferences, starts fetchPersonalData, and then calls navigateHome. When the profile arrives,
 * fetchPersonalData overwrites several of those UserPrefs values. A transport failure of the login
 * goes to onError.
 */
package app.feature.presenter;

import android.content.SharedPreferences;

import com.sc.clgg.bean.NewUser;
import com.sc.clgg.bean.PersonalData;
import com.sc.clgg.bean.UserInfoBean;

import app.net.ApiClient;
import app.callback2.LoginView;
import app.login.UserPrefs;
import app.util.PrefsHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPresenter {
    /**
     * Must be non-null, because every callback path calls it without a check.
     */
    public LoginView view;

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    public void login(String username, String password, String loginFrom, String userType) {
        doLogin(username, password, loginFrom, userType);
    }

    private void doLogin(String account, String password, String loginFrom, String userType) {
        view.showLoading();

        new ApiClient()
                .login(account, password, loginFrom, userType)
                .enqueue(
                        new Callback<NewUser>() {
                            @Override
                            public void onResponse(Call<NewUser> call, Response<NewUser> response) {
                                view.hideLoading();
                                NewUser responseLogin = response.body();
                                // A missing body (Retrofit leaves body() null on a non-2xx reply)
                                // or a missing JWT gets a fixed server-error text before success
                                // is even checked.
                                if ((responseLogin == null) || (responseLogin.getJwtToken() == null)) {
                                    view.showMessage("服务器出问题了，请稍后重试");
                                    return;
                                }
                                // getSuccess false means the server refused the login, and its own
                                // msg is shown.
                                if (!responseLogin.getSuccess()) {
                                    view.showMessage(responseLogin.getMsg());
                                    view.hideLoading();
                                    return;
                                }
                                UserPrefs userPrefs = new UserPrefs();
                                userPrefs.setToken(responseLogin.getJwtToken());
                                userPrefs.setTokenType(responseLogin.getTokenType());

                                SharedPreferences.Editor editor = PrefsHelper.getEditor("sp");
                                // A per-user flag keyed by user code: for user code U1 the key is
                                // etc_not_remindU1. It is reset to false on every successful
                                // login.
                                editor.putBoolean(
                                                "etc_not_remind" + responseLogin.getUserCode(),
                                                false)
                                        .apply();

                                userPrefs.setUserId(responseLogin.getUserCode());
                                // Runs asynchronously, and navigateHome below does not wait for
                                // it, so the profile fields may not be stored yet when the home
                                // screen opens.
                                fetchPersonalData();

                                UserInfoBean userBean = new UserInfoBean();
                                userBean.setUserCode(responseLogin.getUserCode());
                                userBean.setUserName(responseLogin.getUserName());
                                userBean.setPersonalPhone(responseLogin.getPhone());
                                // The account field is filled from the server user name, not from
                                // the typed account.
                                userBean.setAccount(responseLogin.getUserName());

                                // The typed account, not the server user name, is kept as
                                // history_account, and setMobile below also stores the typed
                                // account.
                                PrefsHelper.getEditor("sp")
                                        .putString("history_account", account)
                                        .apply();
                                userPrefs.saveUserInfo(userBean);
                                userPrefs.setMobile(account);

                                view.navigateHome();
                            }

                            @Override
                            public void onFailure(Call<NewUser> call, Throwable t) {
                                // Any transport failure clears the stored token and reports an
                                // empty error text.
                                UserPrefs saveToken = new UserPrefs();
                                saveToken.setToken("");
                                view.onError("");
                            }
                        });
    }

    private void fetchPersonalData() {
        new ApiClient()
                .getPersonalData()
                .enqueue(
                        new Callback<PersonalData>() {
                            @Override
                            public void onResponse(
                                    Call<PersonalData> call, Response<PersonalData> response) {
                                // Only a 2xx reply whose body reports success writes the profile.
                                // Its values overwrite those written at login: the user id becomes
                                // the profile's user code, and the mobile becomes the profile's
                                // user name.
                                if (response.isSuccessful()) {
                                    PersonalData responseLogin = response.body();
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
                                        view.showMessage(responseLogin.getMsg());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<PersonalData> call, Throwable t) {}
                        });
    }
}
